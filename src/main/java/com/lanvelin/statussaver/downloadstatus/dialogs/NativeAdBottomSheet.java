/*
 * The exit sheet shown on back. newInstance stores the listener and the interstitial in fields;
 * the exit button shows the ad when one is loaded and then closes the sheet. onDismiss runs for
 * every way the sheet closes and passes that on to the listener.
 */
package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanvelin.statussaver.downloadstatus.R;

/**
 * The exit sheet shown on back. The exit button shows the loaded interstitial, if any, and closes
 * the sheet; closing the sheet in any way tells the listener once.
 */
public class NativeAdBottomSheet extends BottomSheetDialogFragment {

    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener listener;
    private InterstitialAd interstitialAd;

    public static NativeAdBottomSheet newInstance(DismissListener listener, InterstitialAd interstitialAd) {
        NativeAdBottomSheet sheet = new NativeAdBottomSheet();
        // Held in plain fields, not in the arguments Bundle.
        sheet.listener = listener;
        sheet.interstitialAd = interstitialAd;
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_exit, container, false);
        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null ad or one still loading is skipped; the sheet closes either way.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                // Closing here leads into onDismiss below, which is where the listener is told.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is cleared before it is called, so any later onDismiss call finds null and
        // reports nothing more.
        DismissListener dismissListener = listener;
        listener = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
