/*
 * Shows a fixed set of sixteen swatches in a RecyclerView and reports taps to one
 * OnColorSelectedListener: nine color resources followed by seven drawable backgrounds. Each row
 * hides its premium badge when Settings2 reports premium or when the option is not flagged
 * premium. Taps and resetToDefault do nothing until setListener has been called. unlockColor
 * clears one option's premium flag and redraws every row.
 */
package com.lanvelin.statussaver.downloadstatus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.StyleOption;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context context;
    private List<StyleOption> colors;
    private Settings2 themeManager;

    public ColorAdapter(Context context, Settings2 themeManager) {
        this.context = context;
        this.colors = new ArrayList<>();
        this.themeManager = themeManager;

        // Position 0 is the option that resetToDefault reports, so reordering these lines changes
        // the default.
        colors.add(new StyleOption(R.color.colorAccentLight, false));
        colors.add(new StyleOption(R.color.yellow_color_picker, false));
        colors.add(new StyleOption(R.color.sky_blue, false));
        colors.add(new StyleOption(R.color.red_color_picker, false));
        colors.add(new StyleOption(R.color.sky_blue_color_picker, false));
        colors.add(new StyleOption(R.color.brown_color_picker, false));
        colors.add(new StyleOption(R.color.red_orange_color_picker, false));
        colors.add(new StyleOption(R.color.violet_color_picker, false));
        colors.add(new StyleOption(R.color.dark_gay, false));


        // Drawable ids go into the same resourceId field as the color ids above, and the row shows
        // both with setImageResource. Of these seven, only the first starts unlocked.
        colors.add(new StyleOption(R.drawable.text_bg_1, false));
        colors.add(new StyleOption(R.drawable.text_bg_2, true));
        colors.add(new StyleOption(R.drawable.text_bg_3, true));
        colors.add(new StyleOption(R.drawable.text_bg_4, true));
        colors.add(new StyleOption(R.drawable.text_bg_5, true));
        colors.add(new StyleOption(R.drawable.text_bg_6, true));
        colors.add(new StyleOption(R.drawable.text_bg_7, true));



    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        final StyleOption b = colors.get(position);

        // The badge shows only for a premium-flagged option when isPremium is false. Both branches
        // set visibility because recycled holders would otherwise keep the previous row's badge.
        if (this.themeManager.isPremium() || !b.premium){
            holder.premiumBadge.setVisibility(View.GONE);
        }else {
            holder.premiumBadge.setVisibility(View.VISIBLE);
        }

        holder.colorImage.setImageResource(b.resourceId);

        // The option is captured as final, so a tap reports the option bound at this moment. Only
        // a later rebind changes it.
        holder.colorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(b, v);
            }
        });
    }

    /**
     * Reports the first option, the first color resource, to the listener. Unlike FontAdapter, it
     * changes no view state and does nothing without a listener.
     */
    public void resetToDefault() {
        if (listener != null) {
            listener.onItemSelected(colors.get(0));
        }
    }

    /**
     * Rows already on screen keep their badges until they are rebound, because no notify call is
     * made here.
     */
    public void setThemeManager(Settings2 themeManager){
        this.themeManager = themeManager;
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {

        ImageView colorImage;
        View premiumBadge;

        private ColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.image);
            premiumBadge = itemView.findViewById(R.id.premium);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Forwards the tapped option unchanged. Taps are dropped while no listener is set.
     */
    public void onItemClicked(StyleOption item, View view) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    private OnColorSelectedListener listener;
    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }
    public interface OnColorSelectedListener {
        void onItemSelected(StyleOption selectedColor);
    }

    /**
     * Matches by resource id and stops at the first hit. An id not in the list leaves everything
     * as is and triggers no redraw.
     */
    public void unlockColor(int id) {
        for (StyleOption font : colors) {
            if (font.resourceId == id) {
                font.premium = false;
                notifyDataSetChanged();
                break;
            }
        }
    }
}
