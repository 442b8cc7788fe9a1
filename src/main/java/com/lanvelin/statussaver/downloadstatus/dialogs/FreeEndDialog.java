package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.app.Activity;

import com.lanvelin.statussaver.downloadstatus.R;

/**
 * Tells the user the free day of premium is over and offers to buy premium, as GetPremiumDialog
 * does.
 */
public class FreeEndDialog extends GetPremiumDialog {

    public FreeEndDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.main_free_end_title);
        setMessage(activity.getString(R.string.main_free_end_message));
    }
}
