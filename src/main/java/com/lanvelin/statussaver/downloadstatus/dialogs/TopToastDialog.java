/*
 * Builds a two-button AlertDialog from string resources in the constructor and hands a
 * positive-button press to an optional listener as the SHARE_OPTION code. The listener can be
 * attached at any time before the press, because the click handler reads the field only when the
 * button is pressed.
 */
package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lanvelin.statussaver.downloadstatus.R;

/**
 * Offers a day of premium for sharing the app. The share button reports SHARE_OPTION to the
 * listener; the button closes the dialog.
 */
public class TopToastDialog extends AlertDialog {

    public static final int SHARE_OPTION = 1;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int option);
    }

    private OnOptionSelectedListener listener;

    public TopToastDialog(Activity activity) {
        super(activity);
        setTitle(R.string.main_free_day_title);
        setMessage(activity.getString(R.string.main_free_day_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.share), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, the press only dismisses the dialog, since an AlertDialog
                // closes itself after any of its buttons is clicked.
                if (listener != null) {
                    listener.onOptionSelected(SHARE_OPTION);
                }
            }
        });
        // A null click listener gives the cancel button no action of its own, so pressing it only
        // dismisses the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
