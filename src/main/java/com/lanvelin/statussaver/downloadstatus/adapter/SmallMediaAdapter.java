/*
 * Shows StatusFile entries as small thumbnails, each with a video badge and a close button. The
 * adapter keeps the caller's list without copying it and never changes it, so adding, removing or
 * reordering entries and notifying the adapter is left to the caller. A tap on an image passes the
 * file to the ItemSelectListener, and a tap on the close button passes a position to the
 * ItemCloseListener. While a listener is unset, its taps are ignored.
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
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;

import java.util.List;

public class SmallMediaAdapter extends RecyclerView.Adapter<SmallMediaAdapter.SmallMediaViewHolder> {
    private Context context;
    private List<StatusFile> items;
    private ItemSelectListener selectionListener;
    private ItemCloseListener closeListener;
    /**
     * Chosen once, from the stored dark-mode setting, so a later theme change does not reach
     * adapters that already exist.
     */
    private int placeholderResId;

    public SmallMediaAdapter(final Context context, final List<StatusFile> items) {
        this.context = context;
        this.items = items;
        placeholderResId = SettingsStore.getInstance(context.getApplicationContext()).loadSettings().isDarkMode() ? R.drawable.placeholder_sticker_dark : R.drawable.placeholder_sticker;
    }

    @Override
    public void onBindViewHolder(SmallMediaViewHolder holder, final int position) {
        final StatusFile file = this.items.get(position);
        // The same drawable serves while loading and on failure, so a missing or unreadable file
        // shows the placeholder sticker. The application context keeps these requests off the
        // lifecycle of the Context that was passed in.
        Glide.with(this.context.getApplicationContext()).load(file.getFilePath()).placeholder(placeholderResId)
                .error(placeholderResId).into(holder.imageView);
        // The badge's visibility follows isVideo() for each file.
        holder.videoIconView.setVisibility(file.isVideo() ? View.VISIBLE : View.GONE);

        // Unlike the close handler, this captures the file when the row is bound.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemSelected(file, view);
            }
        });
        // The close action reports the holder's position at click time, so it stays right after a
        // drag moved the item without a rebind. Any removal is left to the listener.
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClicked(holder.getAdapterPosition(), view);
            }
        });
    }

    @Override
    public SmallMediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SmallMediaViewHolder(LayoutInflater.from(this.context).inflate(R.layout.cell_small_media, viewGroup, false));
    }

    public void setSelectionListener(ItemSelectListener itemSelectListener) {
        this.selectionListener = itemSelectListener;
    }

    public void setCloseListener(ItemCloseListener itemCloseListener) {
        this.closeListener = itemCloseListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void onItemSelected(StatusFile statusFile, View view) {
        ItemSelectListener itemSelectListener = this.selectionListener;
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(statusFile);
        }
    }

    /**
     * The position comes from getAdapterPosition, so it can be RecyclerView.NO_POSITION (-1) if
     * the row was removed before the tap was handled; it is passed on unchanged.
     */
    public void onCloseClicked(int position, View view) {
        ItemCloseListener itemCloseListener = this.closeListener;
        if (itemCloseListener != null) {
            itemCloseListener.onItemClose(position);
        }
    }

    public interface ItemCloseListener {
        void onItemClose(int position);
    }

    public interface ItemSelectListener {
        void onItemSelected(StatusFile statusFile);
    }

    /**
     * Holds the thumbnail, video badge and close button of one cell_small_media row, looked up
     * once per inflated view.
     */
    public static class SmallMediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView videoIconView;
        public ImageView closeView;

        private SmallMediaViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            videoIconView = view.findViewById(R.id.ic_video);
            closeView = view.findViewById(R.id.close);
        }
    }
}
