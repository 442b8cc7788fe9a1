/*
 * Lists twenty-one bundled fonts, drawing each row in its own typeface, and keeps one highlighted
 * row in selectedPosition. A tap reports the font to the listener, moves the highlight to the
 * tapped row and redraws every row. resetToDefault sends the highlight back to row 0. Premium
 * badges follow the same Settings2 check as the color picker, and unlockFont clears one font's
 * premium flag.
 */
package com.lanvelin.statussaver.downloadstatus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.StyleOption;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private Context context;
    private List<StyleOption> fonts;

    private Settings2 themeManager;
    /**
     * Index into fonts of the highlighted row. It starts at 0 and changes only through
     * onItemClicked and resetToDefault.
     */
    private int selectedPosition;

    public FontAdapter(Context context, Settings2 themeManager) {
        this.fonts = new ArrayList<>();
        this.context = context;
        this.themeManager = themeManager;

        // The first font is the default that resetToDefault reports and highlights.
        StyleOption a = new StyleOption(R.font.f01, false);
        selectedPosition = 0;

        fonts.add(a);
        fonts.add(new StyleOption(R.font.f02, false));
        // The list order is not numeric by resource name. Positions here are what selectedPosition
        // and resetToDefault refer to.
        fonts.add(new StyleOption(R.font.f04, true));
        fonts.add(new StyleOption(R.font.f03, false));
        fonts.add(new StyleOption(R.font.f05, false));
        fonts.add(new StyleOption(R.font.f12, true));
        fonts.add(new StyleOption(R.font.f06, false));
        fonts.add(new StyleOption(R.font.f08, true));
        fonts.add(new StyleOption(R.font.f07, false));
        fonts.add(new StyleOption(R.font.f09, true));
        fonts.add(new StyleOption(R.font.f10, false));
        fonts.add(new StyleOption(R.font.f11, true));
        fonts.add(new StyleOption(R.font.f14, true));
        fonts.add(new StyleOption(R.font.f15, false));
        fonts.add(new StyleOption(R.font.f16, false));
        fonts.add(new StyleOption(R.font.f17, false));
        fonts.add(new StyleOption(R.font.f18, true));
        fonts.add(new StyleOption(R.font.f19, true));
        fonts.add(new StyleOption(R.font.f20, false));
        fonts.add(new StyleOption(R.font.f21, false));
        fonts.add(new StyleOption(R.font.f22, true));


    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
    }

    /**
     * The listener is told first. The highlight then moves to row 0 and all rows rebind, which
     * happens even when no listener is set.
     */
    public void resetToDefault() {
        if (listener != null) {
            listener.onItemSelected(fonts.get(0));
        }
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setThemeManager(Settings2 themeManager){
        this.themeManager = themeManager;
    }

    static class FontViewHolder extends RecyclerView.ViewHolder {

        TextView fontText;
        View premiumBadge;

        private FontViewHolder(View itemView) {
            super(itemView);
            fontText = (TextView) itemView.findViewById(R.id.text);
            premiumBadge = itemView.findViewById(R.id.premium);
        }
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, final int position) {
        final StyleOption b = fonts.get(position);

        // The font resource is loaded on every bind, so each row previews its own typeface.
        Typeface typeface = ResourcesCompat.getFont(context, b.resourceId);
        holder.fontText.setTypeface(typeface);


        // The highlight is the selected state of the view returned by getRootView. Both branches
        // are needed so that a recycled row does not stay highlighted.
        if (selectedPosition == position) {
            holder.fontText.getRootView().setSelected(true);
        } else {
            holder.fontText.getRootView().setSelected(false);
        }

        // The badge shows only when the font is flagged premium and Settings2 does not report
        // premium.
        if (this.themeManager.isPremium() || !b.premium) {
            holder.premiumBadge.setVisibility(View.GONE);
        } else {
            holder.premiumBadge.setVisibility(View.VISIBLE);
        }


        // The position is captured at bind time. For example, tapping the fourth row passes index
        // 3, which becomes selectedPosition, and the full redraw then selects only that row.
        holder.fontText.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(b, position, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    /**
     * The listener gets the font before the highlight moves. notifyDataSetChanged then rebinds
     * every row, so both the old and new rows update.
     */
    public void onItemClicked(StyleOption item, int index, View view) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
        selectedPosition = index;
        notifyDataSetChanged();
    }

    private OnFontSelectedListener listener;
    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }
    public interface OnFontSelectedListener {
        void onItemSelected(StyleOption selectedFont);
    }

    /**
     * Stops at the first font with this resource id. An unknown id changes nothing and does not
     * redraw.
     */
    public void unlockFont(int id) {
        for (StyleOption font : fonts) {
            if (font.resourceId == id) {
                font.premium = false;
                notifyDataSetChanged();
                break;
            }
        }
    }
}
