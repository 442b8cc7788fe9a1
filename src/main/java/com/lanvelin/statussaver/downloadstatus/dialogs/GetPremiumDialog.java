/*
 * Offers premium; the positive button opens GetPremiumActivity for a result, and the negative
 * button only closes the dialog.
 */
package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.uma_activities.GetPremiumActivity;

/**
 * Offers premium. The premium screen is opened with request 20, the code MainActivity checks
 * for a completed purchase.
 */
public class GetPremiumDialog extends AlertDialog {

    public GetPremiumDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.main_premium_title);
        setMessage(activity.getString(R.string.main_premium_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.main_get_premium), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Started from the activity, not the dialog, so the result arrives in that
                // activity's onActivityResult with request 20.
                activity.startActivityForResult(new Intent(activity, GetPremiumActivity.class), 20);
            }
        });
        // A null listener simply dismisses the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.main_not_now), (DialogInterface.OnClickListener) null);
    }
}
