/*
 * Lets the user review status files passed in the intent: preview one at a time, reorder them by
 * drag, remove items, and share or repost the list. The list from the intent is handed to the
 * adapter, the drag callback, removeItem and both share buttons, so the order and removals the
 * user makes are what gets sent. currentItem tracks what the large preview shows and decides
 * whether a tap opens the video or the image viewer.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.adapter.SmallMediaAdapter;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.model.StatusFileList;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;
import com.lanvelin.statussaver.downloadstatus.utils.HapticUtils;

import java.util.Collections;
import java.util.List;

public class MultiRepostActivity extends BaseActivity {

    /**
     * Taken directly from the StatusFileList extra; its last entry may be null, which onMove
     * allows for.
     */
    public List<StatusFile> mediaItems;
    public SmallMediaAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView previewImage;
    private View playIcon;
    private StatusFile currentItem;
    private int placeholderRes;
    /**
     * Holder last passed to getMovementFlags; its image is dimmed there and restored when the drag
     * ends.
     */
    public SmallMediaAdapter.SmallMediaViewHolder draggedHolder;



    /**
     * Requires currentItem to be non-null.
     */
    private void updatePlayIcon() {
        playIcon.setVisibility(currentItem.isVideo() ? View.VISIBLE : View.GONE);
    }

    /**
     * Set as the adapter's selection listener; null is ignored, and the placeholder also stands in
     * when loading fails.
     */
    public void showItem(StatusFile item) {
        if (item != null) {
            Glide.with(getApplicationContext()).load(item.getFilePath())
                    .placeholder(placeholderRes)
                    .error(placeholderRes)
                    .into(previewImage);

            currentItem = item;
            updatePlayIcon();
        }
    }

    /**
     * The adapter's close listener calls this with the tapped index. Removing the last item closes
     * the screen; otherwise the preview jumps to the first remaining item, not a neighbour. E.g.
     * with three items, removing index 2 shows index 0.
     */
    public void removeItem(int index) {
        mediaItems.remove(index);
        // All rows are rebound, since every position after the removed index shifts down by one.
        adapter.notifyDataSetChanged();

        if (mediaItems.isEmpty()) {
            finish();
        } else {
            // Show the first remaining item in the preview
            currentItem = mediaItems.get(0);
            Glide.with(getApplicationContext()).load(currentItem.getFilePath())
                    .placeholder(placeholderRes)
                    .error(placeholderRes)
                    .into(previewImage);

            updatePlayIcon();
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.onNavigation(getApplicationContext());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings2 settings = SettingsStore.getInstance(getApplicationContext())
                .loadSettings();
        setTheme(settings.isDarkMode() ? R.style.DarkTheme : R.style.LightTheme);
        setContentView(R.layout.activity_multi_repost);

        recyclerView = findViewById(R.id.rv);
        previewImage = findViewById(R.id.previewImage);
        playIcon = findViewById(R.id.play_ic);

        // The placeholder matches the theme so loading and failed images do not clash with the
        // background.
        placeholderRes = settings.isDarkMode() ? R.drawable.placeholder_sticker_dark : R.drawable.placeholder_sticker;

        // A missing or empty list finishes the activity at once, so the code below can assume at
        // least one item.
        StatusFileList wrapper = (StatusFileList) getIntent().getSerializableExtra(IntentKeys.dataKey);

        if (wrapper == null) {
            finish();
            return;
        }

        mediaItems = wrapper.items;
        if (mediaItems.isEmpty()) {
            finish();
            return;
        }

        findViewById(R.id.close).setOnClickListener(v -> onBackPressed());

        // Show first item by default
        currentItem = mediaItems.get(0);

        Glide.with(getApplicationContext()).load(currentItem.getFilePath())
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(previewImage);

        updatePlayIcon();

        // Videos go to VideoActivity with the whole StatusFile; images go to
        // SampleImagePreviewActivity with just the file path.
        previewImage.setOnClickListener(view -> {
            if (currentItem != null) {
                Intent intent;
                if (currentItem.isVideo()) {
                    intent = new Intent(MultiRepostActivity.this, VideoActivity.class);
                    intent.putExtra(IntentKeys.dataKey, currentItem);
                } else {
                    intent = new Intent(MultiRepostActivity.this, SampleImagePreviewActivity.class);
                    intent.putExtra(IntentKeys.dataKey, currentItem.getFilePath());
                }
                startActivity(intent);
            }
        });

        adapter = new SmallMediaAdapter(this, mediaItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);


        adapter.setSelectionListener(this::showItem);
        adapter.setCloseListener(this::removeItem);

        // Allows horizontal drag only; swiping is off because the flags give no swipe direction.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Every time a media holder is queried, it is recorded and dimmed, and a vibration
                // fires.
                if (viewHolder instanceof SmallMediaAdapter.SmallMediaViewHolder) {
                    draggedHolder = (SmallMediaAdapter.SmallMediaViewHolder) viewHolder;
                    draggedHolder.imageView.setAlpha(0.6f); // Visual cue for drag
                    HapticUtils.vibrate(MultiRepostActivity.this);
                    return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.START | ItemTouchHelper.END);
                } else {
                    return 0; // Disable drag if not a media item
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int toPosition = target.getAdapterPosition();

                // keep items off a trailing empty slot
                if (mediaItems.get(mediaItems.size() - 1) == null && toPosition >= mediaItems.size() - 1) {
                    // E.g. with 5 entries whose last is null, a drop on position 4 becomes a swap
                    // with position 3.
                    toPosition--;
                }

                // Each move step swaps two positions in the list and tells the adapter, keeping
                // both in the same order.
                Collections.swap(mediaItems, source.getAdapterPosition(), toPosition);
                adapter.notifyItemMoved(source.getAdapterPosition(), toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Restores only the last recorded holder once the drag ends.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && draggedHolder != null) {
                    draggedHolder.imageView.setAlpha(1f); // Restore visibility
                }
            }
        };

        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);

        // Both buttons share the list in its current order; only the final flag differs between
        // send and repost.
        findViewById(R.id.send).setOnClickListener(v -> FileHelper.shareMediaFiles(MultiRepostActivity.this, mediaItems, false));
        findViewById(R.id.repost).setOnClickListener(v -> FileHelper.shareMediaFiles(MultiRepostActivity.this, mediaItems, true));

        // AdManager is notified on opening as well as on back.
        AdManager.onNavigation(getApplicationContext());
    }
}
