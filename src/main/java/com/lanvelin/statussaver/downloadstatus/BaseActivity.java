/*
 * Base activity that records whether one of its subclasses is in the foreground. While one is, it
 * gives FloatingWidgetService a callback that turns the floating-widget setting off through
 * SettingsStore.
 */
package com.lanvelin.statussaver.downloadstatus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.service.FloatingWidgetService;

public class BaseActivity extends AppCompatActivity {

    public static boolean isInForeground;

    /**
     * Read-modify-write: loads all settings, changes only the floating flag and saves everything
     * back, so the other stored values are kept.
     */
    public void disableFloatingWidget(){
        Settings2 settings2 = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        settings2.setFloating(false);
        SettingsStore.getInstance(getApplicationContext()).saveSettings(settings2);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        isInForeground = false;
        // Cleared on pause so the service does not keep a callback into an activity that has left
        // the foreground.
        FloatingWidgetService.listener = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
        FloatingWidgetService.listener = this::disableFloatingWidget;
    }
}
