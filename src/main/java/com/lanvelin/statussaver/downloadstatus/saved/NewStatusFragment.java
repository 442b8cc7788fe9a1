/*
 * Scans the status folders on a worker thread, shows the result in a grid through StatusAdapter,
 * and runs a selection toolbar inflated into a container owned by the activity. Each adapter click
 * goes to refreshSelectionToolbar, which reads the static StatusFile.selectedCount to open, update
 * or close the toolbar. closeSelection is the one way out of selection mode: it turns off the
 * adapter's mode, empties the container and clears the selected flags. It is reached from the
 * toolbar's buttons, a back press, hiding the tab, a reload, or the count dropping to zero.
 */
package com.lanvelin.statussaver.downloadstatus.saved;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.adapter.StatusAdapter;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.utils.BackPressListener;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the selected WhatsApp variant's current statuses. Its selection toolbar shares the
 * activity's container with SavedFragment's and offers download and share.
 */
public class NewStatusFragment extends Fragment implements BackPressListener {

    private View emptyView;
    private FrameLayout btmLay;
    /**
     * The adapter is constructed with this same list, so showStatuses refills it in place and then
     * calls notifyDataSetChanged.
     */
    private final List<Object> items = new ArrayList<>();
    private StatusAdapter adapter;

    public static NewStatusFragment newInstance() {
        return new NewStatusFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_saved, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.rv);
        emptyView = root.findViewById(R.id.empty_pan);
        // Looked up in the activity rather than in root, so the activity's layout must already
        // contain this container when the view is created.
        btmLay = requireActivity().findViewById(R.id.toolbar_config_container);
        adapter = new StatusAdapter(this, (ArrayList) items, recyclerView, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.status_cell)));
        recyclerView.setAdapter(adapter);
        // The clicked position is ignored; every click re-reads the global selected count.
        adapter.setOnStatusClickListener(position -> refreshSelectionToolbar());
        loadStatuses();
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 99 rescans the folders; other results are
        // ignored.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) loadStatuses();
    }

    /**
     * Leaving the tab closes an open selection, so the other tab finds the container empty.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has built the adapter, hence the null check.
        if (!isVisibleToUser && adapter != null && adapter.isSelectionMode()) closeSelection();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false outside selection mode lets the activity handle the back press itself.
        if (adapter == null || !adapter.isSelectionMode()) return false;
        closeSelection();
        return true;
    }

    /**
     * Scans the status folders off the UI thread and shows the result on it.
     */
    private void loadStatuses() {
        // The application context is taken on the UI thread before the thread starts, because
        // requireContext throws if the fragment is detached by the time the scan runs.
        final Context appContext = requireContext().getApplicationContext();
        new Thread(() -> {
            List<StatusFile> list = StatusLoader.loadStatusesFromFolders(appContext);
            // A null activity means the fragment was detached during the scan, and the result is
            // dropped.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> showStatuses(list));
        }).start();
    }

    private void showStatuses(List<StatusFile> list) {
        // The selection is closed first so that its selected flags are cleared on the old items
        // before they are replaced.
        if (adapter.isSelectionMode()) closeSelection();
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void refreshSelectionToolbar() {
        // A count of zero or less, for example after the last item is deselected, closes the
        // toolbar instead of showing 0.
        if (StatusFile.selectedCount <= 0) {
            closeSelection();
            return;
        }
        // An empty container means no toolbar is present yet, so it is inflated only once per
        // selection. With a root given, inflate attaches the layout and returns the root itself,
        // so view is btmLay, and the lookups below find the new toolbar inside it.
        if (btmLay.getChildCount() == 0) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_config_toolbar, btmLay);
            view.bringToFront();
            // Only close, download and share remain active in this tab.
            view.findViewById(R.id.config_delete).setVisibility(View.GONE);
            view.findViewById(R.id.config_more).setVisibility(View.GONE);
            view.findViewById(R.id.config_close).setOnClickListener(v -> closeSelection());
            view.findViewById(R.id.config_download).setOnClickListener(v -> {
                // The selected items are read before closeSelection clears their flags; reversing
                // the order would leave nothing to save.
                FileHelper.saveSelected(requireContext(), adapter.getSelectedItems());
                Toast.makeText(getContext(), R.string.save_seccess_ok, Toast.LENGTH_SHORT).show();
                closeSelection();
            });
            view.findViewById(R.id.config_share).setOnClickListener(v -> {
                FileHelper.shareMediaFiles(requireContext(), adapter.getSelectedFiles(), false);
                closeSelection();
            });
        }
        // The count is refreshed on every call, both when the toolbar has just been inflated and
        // when it already exists.
        TextView count = btmLay.findViewById(R.id.selection_count);
        count.setText(String.valueOf(StatusFile.selectedCount));
    }

    /**
     * Order matters: leave selection mode, remove the toolbar, clear each item's flag, and only
     * then redraw so the grid shows no stale checks.
     */
    private void closeSelection() {
        adapter.setSelectionMode(false);
        btmLay.removeAllViews();
        StatusFile.deselectAll(adapter.getItems());
        adapter.notifyDataSetChanged();
    }
}
