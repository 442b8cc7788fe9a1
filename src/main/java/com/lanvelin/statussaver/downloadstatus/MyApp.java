/*
 * Application class that installs MultiDex before anything else. On creation it builds the
 * app-open ad manager only when stored settings say the user is not premium.
 */
package com.lanvelin.statussaver.downloadstatus;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;

public class MyApp extends Application {

    private static AppOpenManager appOpenManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so secondary dex files are available before onCreate touches
        // other classes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Settings2 settings2 = SettingsStore.getInstance(getApplicationContext()).loadSettings();
        if (!settings2.isPremium()){
            // Kept in a static field so the manager stays reachable for the life of the process.
            appOpenManager = new AppOpenManager(this);
        }
    }
}
