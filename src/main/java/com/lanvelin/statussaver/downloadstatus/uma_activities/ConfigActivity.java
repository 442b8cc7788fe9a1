/*
 * A settings screen with dark-mode and auto-save toggles, each saved to SettingsStore as soon as
 * it changes. Turning dark mode on or off sets AppCompat's default night mode, saves, and restarts
 * this activity with a REFRESH extra. The static darkModeAtStart lasts through those restarts, so
 * back can tell whether the mode changed since the screen was entered. If it changed, back
 * relaunches MainActivity and finishes the older activities so every screen is built again in the
 * new theme; otherwise back shows an interstitial and returns as usual.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.lanvelin.statussaver.downloadstatus.ActivityUtils;
import com.lanvelin.statussaver.downloadstatus.MainActivity;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.service.AutoSaveService;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

public class ConfigActivity extends AppCompatActivity {

    /**
     * Static so it outlives the finish-and-restart in onDarkModeToggled; an instance field would
     * be lost with the old activity.
     */
    private static boolean darkModeAtStart;

    /**
     * One Settings2 object is shared by both toggle handlers, and each saves the whole object, so
     * a change made by one handler stays in place when the other saves.
     */
    private Settings2 settings;

    private Switch darkModeSwitch;
    private Switch autoSaveSwitch;

    private View darkModeRow;
    private View autoSaveRow;

    @Override
    public void onBackPressed() {

        // Example: entering in light mode, switching to dark and back to light leaves both values
        // false, so back takes the normal path.
        if (darkModeAtStart != settings.isDarkMode()) {
            startActivity(new Intent(this, MainActivity.class));
            this.overridePendingTransition(0, 0);
            // finishAffinity closes this activity and the ones below it in the task, which leaves
            // the new MainActivity as the screen that remains.
            finishAffinity();
        } else {
            AdManager.showInterstitialAd(getApplicationContext());
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Settings2 s = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        this.settings = s;


        setTheme(s.isDarkMode() ? R.style.DarkTheme : R.style.LightTheme);

        setContentView(R.layout.activity_config);

        ActivityUtils.setupWindow(this);

        darkModeRow = this.findViewById(R.id.dark_mode);
        darkModeSwitch = this.findViewById(R.id.dark_mode_switch);
        autoSaveRow = this.findViewById(R.id.auto_save);
        autoSaveSwitch = this.findViewById(R.id.auto_save_switch);


        boolean refresh = this.getIntent().getBooleanExtra("REFRESH", false);
        if (!refresh && savedInstanceState == null) {
            // Only a fresh entry records the starting mode. A REFRESH restart, or the recreation
            // AppCompat does when the night mode changes, keeps the earlier value, so back
            // compares against the original mode.
            darkModeAtStart = s.isDarkMode();
        }

        this.findViewById(R.id.close).setOnClickListener(view -> onBackPressed());


        // The switches get their starting state before their listeners are attached below, so this
        // setChecked does not trigger a save or a restart.
        if (s.isDarkMode()) {
            darkModeSwitch.setChecked(true);
        }
        if (s.isAutoSave()) {
            autoSaveSwitch.setChecked(true);
        }

        // Tapping the row flips the switch, and the switch's change listener then does the work.
        autoSaveRow.setOnClickListener(v -> {
            autoSaveSwitch.setChecked(!autoSaveSwitch.isChecked());
        });

        darkModeRow.setOnClickListener(v -> {
            darkModeSwitch.setChecked(!darkModeSwitch.isChecked());
        });

        autoSaveSwitch.setOnCheckedChangeListener(this::onAutoSaveToggled);

        darkModeSwitch.setOnCheckedChangeListener(this::onDarkModeToggled);
    }

    /**
     * Saves the new auto-save flag and starts or stops AutoSaveService to match it.
     */
    public void onAutoSaveToggled(CompoundButton buttonView, boolean isChecked) {
        Settings2 s = this.settings;
        if (isChecked) {
            s.setAutoSave(true);
            AutoSaveService.startService(this);
        } else {
            s.setAutoSave(false);

            stopService(new Intent(this, AutoSaveService.class));
        }
        SettingsStore.getInstance(getApplicationContext()).saveSettings(this.settings);
    }

    /**
     * Saves the flag and sets the process-wide night mode, then restarts the screen;
     * darkModeAtStart is not touched here.
     */
    public void onDarkModeToggled(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            this.settings.setDarkMode(true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        } else {
            this.settings.setDarkMode(false);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        SettingsStore.getInstance(getApplicationContext()).saveSettings(this.settings);


        // Restart this screen so the new theme is applied
        Intent intent = new Intent(this, this.getClass());
        // The REFRESH extra tells onCreate to keep the darkModeAtStart recorded on first entry.
        intent.putExtra("REFRESH", true);
        finish();
        startActivity(intent);
        // Passing zero animations makes the restart swap screens without a visible transition.
        overridePendingTransition(0, 0);
    }
}
