package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lanvelin.statussaver.downloadstatus.R;

/**
 * Explains how to link the web client from the phone: open WhatsApp, go to Linked devices and
 * scan the code shown on the screen.
 */
public class HelpDialog extends AlertDialog {

    public HelpDialog(Activity activity) {
        super(activity);
        setTitle(R.string.settings_help_title);
        setMessage(activity.getString(R.string.settings_help_message));
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.settings_ok),
                (DialogInterface.OnClickListener) null);
    }
}
