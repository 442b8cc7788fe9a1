/*
 * Shows a grid of style images in a RecyclerView, with a "none" cell first and then a fixed list
 * of StyleOption images loaded through Glide. Each bind shows either an image cell or the add
 * placeholder, depending on whether the list slot is null. Taps go through onItemClicked or
 * onClearClicked, which notify the optional ImageSelectListener, update selectedPosition and
 * redraw every row. The premium badge depends on the option's flag and on the Settings2 given,
 * which setPremiumStatus can replace.
 */
package com.lanvelin.statussaver.downloadstatus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.StyleOption;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * Adapter position of the highlighted cell, where -1 means no highlight; a tap on the "none"
     * cell and clearSelection both restore -1.
     */
    public int selectedPosition = -1;
    private Context context;
    private List<StyleOption> items;
    private ImageSelectListener listener;
    /**
     * Read on every bind, so a replacement through setPremiumStatus shows only when rows are next
     * bound.
     */
    private Settings2 premiumStatus;

    public ImageAdapter(Context context, Settings2 settings2) {
        this.context = context;
        items = new ArrayList<>();
        premiumStatus = settings2;

        // the null entry is the "none" option shown first
        this.items.add(null);
        // Display order follows the order of these calls, not the file names: position 1 is
        // "1.jpg" and position 2 is "4.jpg". Every entry starts with premium false.
        this.items.add(new StyleOption("1.jpg", false));
        this.items.add(new StyleOption("4.jpg", false));
        this.items.add(new StyleOption("18.jpg", false));
        this.items.add(new StyleOption("22.jpg", false));
        this.items.add(new StyleOption("3.jpg", false));
        this.items.add(new StyleOption("16.jpg", false));
        this.items.add(new StyleOption("6.jpg", false));
        this.items.add(new StyleOption("7.jpg", false));
        this.items.add(new StyleOption("8.jpg", false));
        this.items.add(new StyleOption("5.jpg", false));
        this.items.add(new StyleOption("9.jpg", false));
        this.items.add(new StyleOption("10.jpg", false));
        this.items.add(new StyleOption("2.jpg", false));
        this.items.add(new StyleOption("11.jpg", false));
        this.items.add(new StyleOption("12.jpg", false));
        this.items.add(new StyleOption("13.jpg", false));
        this.items.add(new StyleOption("14.jpg", false));
        this.items.add(new StyleOption("15.jpg", false));
        this.items.add(new StyleOption("17.jpg", false));
        this.items.add(new StyleOption("19.jpg", false));
        this.items.add(new StyleOption("20.jpg", false));
        this.items.add(new StyleOption("21.jpg", false));
        this.items.add(new StyleOption("23.jpg", false));
        this.items.add(new StyleOption("24.jpg", false));
        this.items.add(new StyleOption("25.jpg", false));
        this.items.add(new StyleOption("26.jpg", false));
        this.items.add(new StyleOption("27.jpg", false));
        this.items.add(new StyleOption("28.jpg", false));
        this.items.add(new StyleOption("29.jpg", false));
        this.items.add(new StyleOption("30.jpg", false));
        this.items.add(new StyleOption("31.jpg", false));
        this.items.add(new StyleOption("32.jpg", false));
        this.items.add(new StyleOption("33.jpg", false));
        this.items.add(new StyleOption("34.jpg", false));
        this.items.add(new StyleOption("35.jpg", false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder imageViewHolder, final int position) {
        final StyleOption option = this.items.get(position);
        if (option != null) {
            imageViewHolder.addView.setVisibility(View.GONE);
            imageViewHolder.imageView.setVisibility(View.VISIBLE);
            imageViewHolder.premiumView.setVisibility(View.VISIBLE);

            // Glide first shows a thumbnail at 20% of full size, then the full image, in the
            // recycled ImageView.
            Glide.with(this.context).load(option.url).thumbnail(0.2f).into(imageViewHolder.imageView);
            // Cells are recycled, so both branches set every visibility; skipping one would let a
            // cell keep the highlight or badge of the item it showed before.
            if (selectedPosition == position)
                imageViewHolder.selectionView.setVisibility(View.VISIBLE);
            else
                imageViewHolder.selectionView.setVisibility(View.GONE);

            // The badge shows only for a premium option while the user is not premium; with
            // isPremium() true it stays hidden.
            if (!premiumStatus.isPremium() && option.premium)
                imageViewHolder.premiumView.setVisibility(View.VISIBLE);
            else
                imageViewHolder.premiumView.setVisibility(View.GONE);

            // The option and position are captured at bind time and passed on when the cell is
            // tapped.
            imageViewHolder.imageView.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(option, position, view);
                }
            });
            // Returning here keeps the "none" setup below from overwriting this cell's
            // visibilities and click handler.
            return;
        }
        // The "none" cell shows only the add view, and tapping it clears the choice instead of
        // selecting one.
        imageViewHolder.addView.setVisibility(View.VISIBLE);
        imageViewHolder.imageView.setVisibility(View.GONE);
        imageViewHolder.premiumView.setVisibility(View.GONE);
        imageViewHolder.selectionView.setVisibility(View.GONE);
        imageViewHolder.imageView.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClearClicked(view);
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_image, viewGroup, false));
    }

    /**
     * Resets the highlight without calling the listener, unlike onClearClicked.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setPremiumStatus(Settings2 settings2) {
        premiumStatus = settings2;
    }

    public void setListener(ImageSelectListener imageSelectListener) {
        listener = imageSelectListener;
    }

    /**
     * Clears the premium flag of the first option with a matching resourceId and redraws. An id
     * that no option has changes nothing and causes no redraw.
     */
    public void clearItemSelected(int resourceId) {
        for (StyleOption option : this.items) {
            if (option != null && option.resourceId == resourceId) {
                option.premium = false;
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void onClearClicked(View view) {
        ImageSelectListener imageSelectListener = listener;
        if (imageSelectListener != null)
            imageSelectListener.onImageSelected(null);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * The listener is called before selectedPosition changes, so the old position is still stored
     * during the callback.
     */
    public void onItemClicked(StyleOption styleOption, int position, View view) {
        ImageSelectListener imageSelectListener = listener;
        if (imageSelectListener != null)
            imageSelectListener.onImageSelected(styleOption);
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public interface ImageSelectListener {
        void onImageSelected(StyleOption styleOption);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View addView;
        View selectionView;
        View premiumView;

        private ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            addView = view.findViewById(R.id.add);
            selectionView = view.findViewById(R.id.selection);
            premiumView = view.findViewById(R.id.premium);
        }
    }
}
