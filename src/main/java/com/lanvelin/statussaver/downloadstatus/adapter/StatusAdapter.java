/*
 * Shows status files as a grid of thumbnails, keeps a multi-select state and opens the preview
 * screen. onBindViewHolder wires each cell's tap and long press to onItemClick and
 * onItemLongClick, which branch on selectionMode. toggleItem flips the selected flag stored on the
 * StatusFile itself, redraws that one cell and tells the listener. Because selection lives in the
 * file objects of the shared list, getSelectedItems reads it back by scanning that list, and
 * turning selection mode off through setSelectionMode leaves each file's flag as it is.
 */
package com.lanvelin.statussaver.downloadstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.model.StatusFileList;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.uma_activities.StatusPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Status grid over a list supplied by the caller and kept by reference. Outside selection mode a
 * tap opens the preview (request code 99) and a long press starts selection mode with that item
 * selected. In selection mode a tap toggles the item. Every selection change is reported to the
 * OnStatusClickListener.
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
    private Fragment fragment;
    private Context context;
    /**
     * The caller's list object itself, not a copy, so changes the caller makes to it show after a
     * notify call.
     */
    private List<Object> items;
    private boolean saved;
    private boolean selectionMode;
    private OnStatusClickListener listener;
    /**
     * Chosen once in the constructor from the dark-mode setting; a theme change only shows up in
     * an adapter built after it.
     */
    private int placeholderResId;

    /**
     * saved is passed on to the preview, which hides its download button for saved statuses.
     */
    public StatusAdapter(Fragment fragment, ArrayList items, RecyclerView recyclerView, boolean saved) {
        this.fragment = fragment;
        this.context = recyclerView.getContext();
        this.items = items;
        this.saved = saved;
        placeholderResId = SettingsStore.getInstance(context.getApplicationContext()).loadSettings().isDarkMode() ? R.drawable.placeholder_sticker_dark : R.drawable.placeholder_sticker;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new StatusViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_status, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final StatusViewHolder holder, int position) {
        // Every bound item is cast to StatusFile, so any other item type here throws
        // ClassCastException.
        StatusFile file = (StatusFile) items.get(position);
        // Glide is given the application context, so the load is tied to the app's lifecycle
        // rather than the fragment's; a file that fails to load keeps the placeholder.
        Glide.with(context.getApplicationContext()).load(file.getFilePath()).placeholder(placeholderResId)
                .error(placeholderResId).into(holder.imageView);
        holder.videoView.setVisibility(file.isVideo() ? View.VISIBLE : View.GONE);
        // The mark follows the flag stored on the file, so the notifyItemChanged call in
        // toggleItem is what makes a toggle visible.
        holder.selectedView.setVisibility(file.isSelected() ? View.VISIBLE : View.GONE);
        // The holder's current position is read at click time, so recycled holders stay correct.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return onItemLongClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void onItemClick(int position) {
        // NO_POSITION comes from a holder that has been removed or is waiting for a layout pass;
        // such taps are ignored.
        if (position == RecyclerView.NO_POSITION) return;
        if (selectionMode) {
            toggleItem(position);
            return;
        }
        Intent intent = new Intent(context, StatusPreviewActivity.class);
        // The preview gets only the StatusFile items, and the position indexes that filtered list;
        // the two line up when every item is a StatusFile.
        intent.putExtra(IntentKeys.dataKey, new StatusFileList(getStatusFiles()));
        intent.putExtra(IntentKeys.positionKey, position);
        intent.putExtra(IntentKeys.savedKey, saved);
        // Started from the fragment, so the result comes back to the fragment's onActivityResult
        // with request 99.
        fragment.startActivityForResult(intent, 99);
    }

    /**
     * Returns false in selection mode, so the press ends as a normal tap that toggles the item.
     */
    public boolean onItemLongClick(int position) {
        if (selectionMode || position == RecyclerView.NO_POSITION) return false;
        // The only place selection mode is switched on. Example: a long press on position 3 sets
        // the mode, selects item 3 and the listener hears 3.
        selectionMode = true;
        toggleItem(position);
        return true;
    }

    private void toggleItem(int position) {
        StatusFile file = (StatusFile) items.get(position);
        // Flips rather than sets, so a second tap on the same item clears it again.
        file.setSelected(!file.isSelected());
        notifyItemChanged(position);
        if (listener != null) {
            // Only the position is passed, not the new state; a listener needing the count can
            // call getSelectedItems.
            listener.onStatusClick(position);
        }
    }

    private List<StatusFile> getStatusFiles() {
        // A new list on each call; items that are not StatusFile are skipped.
        List<StatusFile> files = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof StatusFile) files.add((StatusFile) item);
        }
        return files;
    }

    /**
     * The same list object the adapter shows.
     */
    public List<Object> getItems() {
        // Changing this list changes what the adapter shows; call a notify method afterwards.
        return items;
    }

    public List<StatusFile> getSelectedItems() {
        // Kept in list order; empty when nothing is selected.
        List<StatusFile> selected = new ArrayList<>();
        for (StatusFile file : getStatusFiles()) {
            if (file.isSelected()) selected.add(file);
        }
        return selected;
    }

    /**
     * The selected files, for sharing.
     */
    public List<StatusFile> getSelectedFiles() {
        return getSelectedItems();
    }

    public void setSelectionMode(boolean selectionMode) {
        // Sets only the flag: it neither clears the files' selected flags nor redraws any cell.
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setOnStatusClickListener(OnStatusClickListener listener) {
        this.listener = listener;
    }

    public interface OnStatusClickListener {
        void onStatusClick(int position);
    }

    public static class StatusViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View videoView;
        public View selectedView;

        private StatusViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            videoView = view.findViewById(R.id.ic_video);
            selectedView = view.findViewById(R.id.selected_mark);
        }
    }
}
