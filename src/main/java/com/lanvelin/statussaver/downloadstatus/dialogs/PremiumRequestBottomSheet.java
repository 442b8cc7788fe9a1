package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanvelin.statussaver.downloadstatus.R;

/**
 * Bottom sheet that offers three ways to unlock a premium feature: watch an ad (10), get premium
 * (11) or share the app (12). Closing it without a choice reports 0. The listener hears exactly
 * once per sheet.
 */
public class PremiumRequestBottomSheet extends BottomSheetDialogFragment {
    private static final String MESSAGE_KEY = "message";
    private OptionListener listener;
    private boolean reported = false;

    /**
     * A null or empty message shows only the title.
     */
    public static PremiumRequestBottomSheet newInstance(String message, OptionListener listener) {
        PremiumRequestBottomSheet sheet = new PremiumRequestBottomSheet();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        sheet.setArguments(args);
        sheet.listener = listener;
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_premium_request, container, false);
        TextView messageView = view.findViewById(R.id.message);
        String message = getArguments() != null ? getArguments().getString(MESSAGE_KEY) : null;
        if (message == null || message.isEmpty()) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        bindOption(view.findViewById(R.id.option_ad), 10);
        bindOption(view.findViewById(R.id.option_premium), 11);
        bindOption(view.findViewById(R.id.option_share), 12);
        return view;
    }

    private void bindOption(View option, final int value) {
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(value);
                dismiss();
            }
        });
    }

    /**
     * Also runs after a cancel; without an earlier choice it reports 0.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        report(0);
    }

    private void report(int option) {
        if (reported) {
            return;
        }
        reported = true;
        if (listener != null) {
            listener.onOptionChosen(option);
        }
    }

    public interface OptionListener {
        void onOptionChosen(int option);
    }
}
