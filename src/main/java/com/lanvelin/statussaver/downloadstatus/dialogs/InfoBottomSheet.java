/*
 * Shows the name, path, size and date of one status file in a bottom sheet. newInstance stores the
 * file in the fragment arguments, and onCreateView reads it back and fills the four text lines
 * through format strings. The sheet must be made through newInstance, as the arguments are
 * required.
 */
package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows the name, path, size and modification date of one status file.
 */
public class InfoBottomSheet extends BottomSheetDialogFragment {

    public static InfoBottomSheet newInstance(StatusFile statusFile) {
        InfoBottomSheet sheet = new InfoBottomSheet();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle, so the file is still there when the system recreates the
        // sheet.
        args.putSerializable(IntentKeys.dataKey, statusFile);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sheet_status_info, container, false);
        // requireArguments throws if the sheet was built without newInstance.
        StatusFile file = (StatusFile) requireArguments().getSerializable(IntentKeys.dataKey);
        ((TextView) root.findViewById(R.id.info_name))
                .setText(getString(R.string.lists_info_name, file.getFileName()));
        ((TextView) root.findViewById(R.id.info_path))
                .setText(getString(R.string.lists_info_path, file.getFilePath()));
        ((TextView) root.findViewById(R.id.info_size))
                .setText(getString(R.string.lists_info_size, Formatter.formatFileSize(requireContext(), file.getFileSize())));
        ((TextView) root.findViewById(R.id.info_date))
                .setText(getString(R.string.lists_info_date, DateFormat.getDateTimeInstance().format(new Date(file.getTimestamp()))));
        // The size is formatted as a human-readable byte count for the current context, and the
        // timestamp, read as milliseconds since the epoch, in the default locale's date and time
        // style.
        return root;
    }
}
