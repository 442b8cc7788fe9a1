package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.uma_activities.GetPremiumActivity;

/**
 * Tells the user the free day of premium is over and offers to buy premium, opened with request
 * 20 like the other premium entries.
 */
public class FreeEndDialog extends AlertDialog {

    public FreeEndDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.main_free_end_title);
        setMessage(activity.getString(R.string.main_free_end_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.main_get_premium), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivityForResult(new Intent(activity, GetPremiumActivity.class), 20);
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.main_not_now), (DialogInterface.OnClickListener) null);
    }
}
