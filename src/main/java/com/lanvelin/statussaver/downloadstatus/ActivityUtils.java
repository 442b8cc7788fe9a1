package com.lanvelin.statussaver.downloadstatus;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;

/**
 * Window set-up shared by the screens that pick their theme from the saved dark-mode flag.
 */
public class ActivityUtils {

    /**
     * Colours the status bar with the current theme's background. The light theme gets dark
     * status-bar icons (API 23+); the dark theme keeps the light ones.
     */
    public static void setupWindow(Activity activity) {
        boolean darkMode = SettingsStore.getInstance(activity.getApplicationContext())
                .loadSettings().isDarkMode();
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity,
                darkMode ? R.color.dark_background : R.color.light_background));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (darkMode) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
