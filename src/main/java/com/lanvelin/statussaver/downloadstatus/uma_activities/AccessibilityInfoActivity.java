/*
 * Shows a help screen whose buttons close it, open system settings, open a feedback dialog or open
 * the store page for this package. The theme is read from stored settings before the layout is
 * inflated. An interstitial ad is requested both when the screen opens and when back is pressed.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.dialogs.FeedbackDialog;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

public class AccessibilityInfoActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        AdManager.showInterstitialAd(getApplicationContext());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings2 s = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        // setTheme runs before setContentView so the inflated views take the dark or light style.
        setTheme(s.isDarkMode() ? R.style.DarkTheme : R.style.LightTheme);

        setContentView(R.layout.activity_accessibility_info);
        this.findViewById(R.id.close).setOnClickListener(view -> onBackPressed());
        // On API levels below 23 this listener stays and opens the accessibility settings list; on
        // newer devices the block below replaces it.
        this.findViewById(R.id.config).setOnClickListener(view -> startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)));
        this.findViewById(R.id.contact).setOnClickListener(view -> new FeedbackDialog(AccessibilityInfoActivity.this).show());
        this.findViewById(R.id.update).setOnClickListener(view -> {
            // The URI is built from getPackageName(), so it follows whatever application id the
            // build is installed under.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        });

        // From Android 6.0 on, the config button opens the battery optimization settings instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A view holds one click listener, so this call discards the accessibility-settings
            // listener set above.
            this.findViewById(R.id.config).setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
            });
        }
        AdManager.showInterstitialAd(getApplicationContext());
    }
}
