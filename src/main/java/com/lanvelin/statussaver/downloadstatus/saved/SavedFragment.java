/*
 * Shows saved status files in a grid and drives a multi-select toolbar for them. Files are scanned
 * from disk by StatusLoader.loadStatuses, usually on a worker thread, and handed to
 * updateStatusList on the UI thread, which refills items in place and refreshes the adapter. Each
 * item click runs refreshSelectionToolbar. On first use it inflates the toolbar into the
 * activity-owned btmLay; after that it only updates the count from the shared
 * StatusFile.selectedCount. The close, share, rearrange and delete actions, a back press and
 * hiding the page all leave selection mode in the same order: turn selection mode off, empty
 * btmLay, clear the selection flags on a new thread, then post notifyDataSetChanged back through
 * recyclerView.
 */
package com.lanvelin.statussaver.downloadstatus.saved;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.MainActivity;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.adapter.StatusAdapter;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.dialogs.ProgressDialog;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.model.StatusFileList;
import com.lanvelin.statussaver.downloadstatus.uma_activities.MultiRepostActivity;
import com.lanvelin.statussaver.downloadstatus.utils.BackPressListener;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;
import com.lanvelin.statussaver.downloadstatus.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BackPressListener; onBackPressed returns true only when it closed the selection
 * toolbar.
 */
public class SavedFragment extends Fragment implements BackPressListener {

    /**
     * Rebuilt each time the toolbar is inflated and null until the first item click, so
     * refreshSelectionToolbar checks it before touching the select-all items.
     */
    private PopupMenu popupMenu;
    private Settings2 appSettings;
    private RecyclerView recyclerView;
    private View emptyView;
    private FrameLayout btmLay;
    /**
     * Backing list handed to the adapter; updateStatusList clears and refills it rather than
     * replacing it, so the reference given to the adapter stays the same.
     */
    private List<Object> items;
    private StatusAdapter adapter;
    /**
     * Last value passed to setUserVisibleHint; onResume reloads only while it is true.
     */
    private boolean isFragmentVisible = false;
    /**
     * Static, so every instance shares it. onResume sets it back to true after reading it, so a
     * false set elsewhere skips just the next reload.
     */
    public static boolean shouldRefresh = true;

    public static SavedFragment newInstance() {
        return new SavedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_saved, viewGroup, false);
        // If either getContext() or getActivity() is null, the bare layout is returned and no
        // fields are wired, so later code that touches btmLay has to allow for null.
        if (getContext() == null || getActivity() == null) return root;
        recyclerView = root.findViewById(R.id.rv);
        emptyView = root.findViewById(R.id.empty_pan);
        // btmLay is looked up in getActivity()'s view tree, not in this fragment's root, so the
        // toolbar sits in a container outside the fragment.
        btmLay = getActivity().findViewById(R.id.toolbar_config_container);

        appSettings = SettingsStore.getInstance(getContext().getApplicationContext()).loadSettings();
        items = new ArrayList<>();
        // The raw cast succeeds because items was just created as an ArrayList.
        adapter = new StatusAdapter(this, (ArrayList) items, recyclerView, true);

        // The column count comes from the status_cell integer resource, so it can differ per
        // resource configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.status_cell)));
        recyclerView.setAdapter(adapter);
        // Every item click goes through onStatusClick to refreshSelectionToolbar.
        adapter.setOnStatusClickListener(this::onStatusClick);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity;
        Runnable runnable;
        // Both branches do the same thing: they scan the disk here on the calling thread, then
        // post updateStatusList to the UI thread. If the fragment has no activity by then, the
        // result is dropped.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK && getContext() != null) {
            List<StatusFile> list = StatusLoader.loadStatuses(getContext().getApplicationContext());
            if (getActivity() == null) return;
            activity = getActivity();
            runnable = () -> updateStatusList(list);
        } else {
            List<StatusFile> list = StatusLoader.loadStatuses(getContext().getApplicationContext());
            if (getActivity() == null) return;
            activity = getActivity();
            runnable = () -> updateStatusList(list);
        }
        activity.runOnUiThread(runnable);
    }

    @Override
    public boolean onBackPressed() {
        // A non-empty btmLay means the selection toolbar is showing, and only then is the back
        // press consumed.
        if (btmLay != null && btmLay.getChildCount() > 0) {
            adapter.setSelectionMode(false);
            btmLay.removeAllViews();
            // Flags are cleared off the main thread; the adapter refresh is posted through
            // recyclerView so that notifyDataSetChanged runs on the UI thread after the flags
            // change.
            new Thread(() -> {
                StatusFile.deselectAll(adapter.getItems());
                recyclerView.post(this::notifyAdapterAfterBackPress);
            }).start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posted through recyclerView by the back-press worker so the refresh runs on the UI thread.
     */
    public void notifyAdapterAfterBackPress() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The position is ignored; the toolbar state is rebuilt from the shared
     * StatusFile.selectedCount.
     */
    public void onStatusClick(int position) {
        refreshSelectionToolbar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible = isVisibleToUser;
        // The else branch runs only when a context exists and the page has just been hidden. A
        // null context makes the method return without doing anything.
        if (getContext() == null || isVisibleToUser) {
            if (getContext() == null) return;
            new Thread(() -> loadStatusesInBackground()).start();
        } else {
            // Hiding the page while in selection mode ends selection the same way the close button
            // does.
            if (!adapter.isSelectionMode()) return;
            adapter.setSelectionMode(false);
            btmLay.removeAllViews();
            new Thread(() -> clearSelectionWhenHidden()).start();
        }
    }

    /**
     * Runs on the worker thread started by setUserVisibleHint when the page is hidden.
     */
    public void clearSelectionWhenHidden() {
        StatusFile.deselectAll(adapter.getItems());
        recyclerView.post(this::notifyAdapterWhenHidden);
    }

    public void notifyAdapterWhenHidden() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Called on a worker thread from setUserVisibleHint. The disk scan stays there, and the
     * result is handed to the UI thread.
     */
    public void loadStatusesInBackground() {
        List<StatusFile> list = StatusLoader.loadStatuses(getContext().getApplicationContext());
        // If the fragment lost its activity during the scan, the loaded list is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> updateStatusList(list));
        }
    }

    /**
     * Must run on the UI thread because it touches views and the adapter. An empty list makes
     * emptyView visible; any other list hides it.
     */
    public void updateStatusList(List<StatusFile> list) {
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Worker-thread half of the close button: clears the flags, then posts the adapter refresh.
     */
    public void clearSelectionAfterClose() {
        StatusFile.deselectAll(adapter.getItems());
        recyclerView.post(this::notifyAdapterAfterClose);
    }

    public void notifyAdapterAfterClose() {
        adapter.notifyDataSetChanged();
    }

    private void refreshSelectionToolbar() {
        // onResume reads lastRequestCode to decide whether to drop the toolbar and reset
        // selectedCount.
        MainActivity.lastRequestCode = MainActivity.savedSelectionRequestCode;
        if (popupMenu != null) {
            // Example: with 5 items and selectedCount 5, only Unselect all is offered; with 4
            // selected, only Select all is offered.
            if (StatusFile.selectedCount >= adapter.getItemCount()) {
                popupMenu.getMenu().findItem(R.id.action_unselect_all).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_select_all).setVisible(false);
            } else {
                popupMenu.getMenu().findItem(R.id.action_select_all).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_unselect_all).setVisible(false);
            }
        }
        // An empty btmLay means no toolbar exists yet, so this click builds it. Later clicks take
        // the else branch and only update the count.
        if (btmLay.getChildCount() == 0) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflating with btmLay as the root attaches the toolbar and returns btmLay itself, so
            // the lookups below search the whole container.
            View view = inflater.inflate(R.layout.item_config_toolbar, btmLay);
            view.bringToFront();

            View close = view.findViewById(R.id.config_close);
            TextView selectionCount = view.findViewById(R.id.selection_count);
            View delete = view.findViewById(R.id.config_delete);
            View download = view.findViewById(R.id.config_download);
            View share = view.findViewById(R.id.config_share);

            // If this click left nothing selected, selection mode ends at once and the flags are
            // cleared in the background.
            if (StatusFile.selectedCount <= 0) {
                adapter.setSelectionMode(false);
                selectionCount.setText("0");
                btmLay.removeAllViews();
                new Thread(this::clearSelectionInBackground).start();

            }
            // The download action is hidden on this screen.
            download.setVisibility(View.GONE);
            selectionCount.setText("1");
            View moreButton = view.findViewById(R.id.config_more);
            popupMenu = new PopupMenu(getContext(), moreButton, Gravity.TOP);
            popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
            // A new menu starts by offering Select all; the check at the top of this method
            // adjusts it on later clicks.
            popupMenu.getMenu().findItem(R.id.action_select_all).setVisible(true);
            popupMenu.getMenu().findItem(R.id.action_unselect_all).setVisible(false);

            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.action_select_all) {
                    adapter.setSelectionMode(true);
                    // Select all marks every adapter item and shows the adapter's item count as
                    // the selection count.
                    StatusFile.selectAll(adapter.getItems());
                    adapter.notifyDataSetChanged();
                    selectionCount.setText(String.valueOf(adapter.getItemCount()));
                    popupMenu.getMenu().findItem(R.id.action_unselect_all).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.action_select_all).setVisible(false);

                } else if (item.getItemId() == R.id.action_unselect_all) {
                    // Unselect all keeps selection mode on with a count of 0. The flags are
                    // cleared on a worker thread, and unselectAllAsync then posts the refresh.
                    adapter.setSelectionMode(true);
                    selectionCount.setText("0");

                    new Thread(this::unselectAllAsync).start();
                    popupMenu.getMenu().findItem(R.id.action_unselect_all).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.action_select_all).setVisible(true);
                } else if (item.getItemId() == R.id.action_rearrange) {
                    // Rearrange does nothing while no item is selected.
                    if (StatusFile.selectedCount > 0) {
                        adapter.setSelectionMode(false);
                        selectionCount.setText("0");
                        btmLay.removeAllViews();
                        Intent intent = new Intent(getContext(), MultiRepostActivity.class);
                        // The selected items are packed into the intent before
                        // clearSelectionAfterRearrange clears their flags on another thread.
                        intent.putExtra(IntentKeys.dataKey, new StatusFileList(adapter.getSelectedItems()));
                        startActivity(intent);
                        new Thread(this::clearSelectionAfterRearrange).start();
                    }

                }
                return true;
            });
            moreButton.setOnClickListener(v -> {
                popupMenu.show();
            });

            share.setOnClickListener(v -> {
                if (StatusFile.selectedCount > 0) {
                    // The selected files are handed over before clearSelectionAfterShare clears
                    // their selection flags.
                    FileHelper.shareMediaFiles(getContext(), adapter.getSelectedFiles(), false);
                    adapter.setSelectionMode(false);
                    selectionCount.setText("0");
                    btmLay.removeAllViews();
                    new Thread(this::clearSelectionAfterShare).start();
                }
            });

            delete.setOnClickListener(v -> {
                if (StatusFile.selectedCount > 0) {
                    // The plural message is used when more than one item is selected.
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setMessage(StatusFile.selectedCount > 1 ? R.string.delet_status_multi : R.string.delet_status_one)
                            .setPositiveButton(R.string.delete, (dialogInterface, which) -> {
                                ProgressDialog progressDialog = new ProgressDialog(getContext(), R.string.deleting);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                // The selected items are copied before they are removed from the
                                // adapter list, so the worker thread still has them to delete.
                                final List<StatusFile> selectedItems = new ArrayList<>(adapter.getSelectedItems());
                                adapter.getItems().removeAll(adapter.getSelectedItems());
                                // The grid updates right away, before the files are deleted on
                                // disk.
                                adapter.notifyDataSetChanged();

                                new Thread(() -> {
                                    // Deletion runs on this worker thread. The UI work that
                                    // follows is posted back with runOnUiThread and skipped if the
                                    // fragment has no activity by then.
                                    FileHelper.deleteMediaFiles(getContext(), selectedItems);
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {
                                            adapter.setSelectionMode(false);
                                            selectionCount.setText("0");
                                            btmLay.removeAllViews();
                                            new Thread(this::clearSelectionAfterDelete).start();

                                            progressDialog.dismiss();
                                            Toaster.makeToast(getContext(), getLayoutInflater(), getString(R.string.status_deleted)).show();
                                            // emptyView is set from whether items is now empty.
                                            if (items.isEmpty()) {
                                                emptyView.setVisibility(View.VISIBLE);
                                            } else {
                                                emptyView.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }).start();
                            })
                            .setNegativeButton(R.string.dismiss, null)
                            .create();
                    // The negative button only exists once the dialog is shown, so its colour is
                    // set in the show listener.
                    dialog.setOnShowListener(dialogInterface -> {
                        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        negativeButton.setTextColor(Color.GRAY);
                    });
                    dialog.show();
                }
            });

            // Close leaves selection mode without acting on the selected files.
            close.setOnClickListener(v -> {
                adapter.setSelectionMode(false);
                selectionCount.setText("0");
                btmLay.removeAllViews();
                new Thread(this::clearSelectionAfterClose).start();

            });
        } else {
            // The toolbar already exists, so only its count is refreshed from
            // StatusFile.selectedCount. A count of 0 closes the toolbar.
            TextView selectionCount = btmLay.findViewById(R.id.selection_count);
            selectionCount.setText(String.valueOf(StatusFile.selectedCount));

            if (StatusFile.selectedCount <= 0) {
                adapter.setSelectionMode(false);
                selectionCount.setText("0");
                btmLay.removeAllViews();
                new Thread(this::clearSelectionWhenNoneSelected).start();

            }
        }
    }

    /**
     * Worker-thread half of the branch above that runs when the count drops to 0.
     */
    public void clearSelectionWhenNoneSelected() {
        StatusFile.deselectAll(adapter.getItems());
        recyclerView.post(this::notifyAdapterWhenNoneSelected);
    }

    public void notifyAdapterWhenNoneSelected() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Used when the click that builds the toolbar leaves nothing selected.
     */
    public void clearSelectionInBackground() {
        StatusFile.deselectAll(adapter.getItems());
        recyclerView.post(this::notifyAdapterCleared);
    }

    public void notifyAdapterCleared() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Started by Unselect all; selection mode stays on while the flags are cleared.
     */
    public void unselectAllAsync() {
        StatusFile.deselectAll(adapter.getItems());
        recyclerView.post(this::notifyAdapterAfterUnselect);
    }

    public void notifyAdapterAfterUnselect() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Started after MultiRepostActivity is launched with the selected items.
     */
    public void clearSelectionAfterRearrange() {
        StatusFile.deselectAll(adapter.getItems());
        recyclerView.post(this::notifyAdapterAfterRearrange);
    }

    public void notifyAdapterAfterRearrange() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Started on the UI thread after the disk delete; the deleted items were already removed from
     * the adapter list.
     */
    public void clearSelectionAfterDelete() {
        StatusFile.deselectAll(adapter.getItems());
        recyclerView.post(this::notifyAdapterAfterDelete);
    }

    public void notifyAdapterAfterDelete() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Started once the selected files have been passed to FileHelper.shareMediaFiles.
     */
    public void clearSelectionAfterShare() {
        StatusFile.deselectAll(adapter.getItems());
        recyclerView.post(this::notifyAdapterAfterShare);
    }

    public void notifyAdapterAfterShare() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload needs both a visible page and shouldRefresh, and it runs on a new thread.
        if (isFragmentVisible && shouldRefresh) {
            new Thread(() -> reloadStatusesAsync()).start();
            // A lastRequestCode of savedSelectionRequestCode drops the toolbar and zeroes the shared
            // selection count.
            if (btmLay != null && MainActivity.lastRequestCode == MainActivity.savedSelectionRequestCode) {
                btmLay.removeAllViews();
                StatusFile.selectedCount = 0;
            }
        }
        shouldRefresh = true;
    }

    /**
     * Checks getContext for null before scanning, because the fragment may be detached by the time
     * this thread runs.
     */
    public void reloadStatusesAsync() {
        if (getContext() != null) {
            List<StatusFile> list = StatusLoader.loadStatuses(getContext().getApplicationContext());
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> updateStatusList(list));
            }
        }
    }
}
