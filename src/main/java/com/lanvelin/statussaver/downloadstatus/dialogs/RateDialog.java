/*
 * Asks for a rating. Both buttons first save the rate-request flag as false through SettingsStore;
 * the positive button then opens the app's store page. The store app is tried first with a market
 * link, and a web link to the same page is used when no app handles it.
 */
package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;

/**
 * Asks for a rating. Rating opens the app's store page. Either answer stops the request, so the
 * dialog is not offered again on exit.
 */
public class RateDialog extends AlertDialog {

    public RateDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.main_rate_title);
        setMessage(activity.getString(R.string.main_rate_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.main_rate_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saved before the store is opened, so the answer is kept even if no store page
                // can be shown.
                stopAsking(activity);
                String packageName = activity.getPackageName();
                try {
                    // The market scheme is handled by an installed store app; without one,
                    // ActivityNotFoundException leads to the web link.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // The same package name in a browser link, for devices without a store app.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.main_not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopAsking(activity);
            }
        });
    }

    private void stopAsking(Activity activity) {
        // Loads the whole settings object, changes one flag and saves it all back, so the other
        // saved settings stay as they were.
        Settings2 settings = SettingsStore.getInstance(activity.getApplicationContext()).loadSettings();
        settings.setRateRequest(Boolean.FALSE);
        SettingsStore.getInstance(activity.getApplicationContext()).saveSettings(settings);
    }
}
