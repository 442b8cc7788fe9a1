/*
 * A dialog whose enable button sends the user to the system accessibility settings, and whose
 * cancel button just closes it.
 */
package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.lanvelin.statussaver.downloadstatus.R;

/**
 * Explains why the text capture service is needed; its button opens the system accessibility
 * settings.
 */
public class AccessibilityDialog extends AlertDialog {

    public AccessibilityDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.acc_dialog_title);
        setMessage(activity.getString(R.string.acc_dialog_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.acc_dialog_enable), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This opens the general accessibility list, not the app's own entry; the user
                // still has to find and switch on the service there.
                activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
        });
        // A null listener: the button only closes the dialog, as AlertDialog buttons do by
        // default.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
