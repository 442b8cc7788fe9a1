/*
 * Shows a help screen with a button that opens the system accessibility settings, and shows an
 * AdManager ad on open and on back press.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;

public class HelpToAccessibilityActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        AdManager.showAd(getApplicationContext());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(
                SettingsStore.getInstance(getApplicationContext()).loadSettings().isDarkMode() ?
                        R.style.DarkTheme :
                        R.style.LightTheme
        );
        setContentView(R.layout.activity_help_to_accessibility);

        // The close button calls finish() directly, so it skips onBackPressed and its ad.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.acc_activation_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings here is android.provider.Settings, not the app's preferences; this
                // action opens the system screen where accessibility services are switched on.
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
        });

        AdManager.showAd(getApplicationContext());
    }
}
