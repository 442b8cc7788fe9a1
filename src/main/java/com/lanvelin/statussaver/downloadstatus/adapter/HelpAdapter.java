/*
 * Renders caller-supplied HelpItem objects as numbered steps. Each row shows its position plus
 * one, the message text, an optional image and an optional info icon. Tapping the info icon starts
 * HelpToAccessibilityActivity from the adapter's context.
 */
package com.lanvelin.statussaver.downloadstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.uma_activities.HelpToAccessibilityActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

    private Context context;
    private List<HelpItem> helpItems;

    /**
     * The new ArrayList is replaced at once by the caller's list, which is kept rather than
     * copied. Any later change to that list needs a notify call from whoever changes it.
     */
    public HelpAdapter(Context context, List<HelpItem> items) {
        this.helpItems = new ArrayList<>();
        this.context = context;
        helpItems = items;
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelpViewHolder(LayoutInflater.from(context).inflate(R.layout.help_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(HelpViewHolder holder, final int position) {
        final HelpItem help = helpItems.get(position);

        // An imageRes of 0 means the step has no picture, so the image view is hidden.
        if (help.imageRes == 0) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
        }

        // Both branches set or clear the click listener, so a recycled row without info cannot
        // keep a previous row's action.
        if (help.showInfo) {
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHelpClicked(v);
                }
            });
        } else {
            holder.infoView.setVisibility(View.GONE);
            holder.infoView.setOnClickListener(null);
        }

        // Step numbers come from the adapter position, not from HelpItem. For example, the item at
        // position 0 shows "1".
        holder.stepView.setText(String.valueOf(position + 1));
        holder.messageView.setText(help.text);
        holder.imageView.setImageResource(help.imageRes);
    }

    public void onHelpClicked(View v) {
        context.startActivity(new Intent(context, HelpToAccessibilityActivity.class));
    }

    @Override
    public int getItemCount() {
        return helpItems.size();
    }

    static class HelpViewHolder extends RecyclerView.ViewHolder {

        TextView stepView;
        TextView messageView;
        ImageView infoView;
        ImageView imageView;

        private HelpViewHolder(View itemView) {
            super(itemView);
            stepView = itemView.findViewById(R.id.step);
            messageView = itemView.findViewById(R.id.message);
            imageView = itemView.findViewById(R.id.image);
            infoView = itemView.findViewById(R.id.info);
        }
    }

    /**
     * Plain data for one step: showInfo controls the info icon, and an imageRes of 0 hides the
     * image.
     */
    public static class HelpItem {
        public String text;
        public int imageRes;
        public boolean highlighted;
        public boolean showInfo;

        public HelpItem(String text, int imageRes, boolean highlighted, boolean showInfo) {
            this.text = text;
            this.imageRes = imageRes;
            this.highlighted = highlighted;
            this.showInfo = showInfo;
        }
    }
}
