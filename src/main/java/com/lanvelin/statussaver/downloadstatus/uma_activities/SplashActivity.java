/*
 * Launch screen that applies the saved light or dark theme and makes sure storage write permission
 * is held on Android 6.0 and later. It then runs InitTask off the main thread. The task sets up
 * folder paths, starts the ads SDK and bumps a launch counter in the saved settings; when it
 * finishes, it opens MainActivity and closes the splash. A denied permission closes the splash
 * without starting the task, and destroying the splash cancels a task still running.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.MobileAds;
import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.MainActivity;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.saved.StatusLoader;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {



    private InitTask initTask;

    /**
     * Called from InitTask.onPostExecute on the main thread. No transition animation is played,
     * and finishing removes the splash so back does not return to it.
     */
    public void openMainActivity(){
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(SettingsStore.getInstance(getApplicationContext()).loadSettings().isDarkMode() ? R.style.DarkTheme : R.style.LightTheme);

        setContentView(R.layout.activity_splash);
        overridePendingTransition(0, 0);

        // Hide the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Runtime permission checks exist only from API 23; below that the permission is granted
        // at install, so the task starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
            } else {
                initTask = new InitTask(this);
                initTask.execute();
            }
        } else {
            initTask = new InitTask(this);
            initTask.execute();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask does not run onPostExecute, so MainActivity is not opened after
        // the splash is gone.
        if (initTask != null && !initTask.isCancelled()) {
            initTask.cancel(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked; an empty result, as when the request is interrupted,
        // counts like a denial and closes the splash without opening the main screen.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {

            initTask = new InitTask(this);
            initTask.execute();
        }
        else {
            finish();
        }
    }



    /**
     * Holds the activity weakly so a running task does not keep a finished splash in memory.
     * doInBackground and onPostExecute check for null, so a collected splash ends the task.
     */
    static class InitTask extends AsyncTask<Void, Void, String> {

        private final WeakReference<SplashActivity> activityRef;

        InitTask(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final String doInBackground(Void... params) {
            SplashActivity activity = activityRef.get();
            if (activity == null) return null;

            StatusLoader.initFolderPaths(activity.getApplicationContext());

            MobileAds.initialize(activity.getApplicationContext());

            Settings2 set = SettingsStore.getInstance(activity.getApplicationContext()).loadSettings();

            // The counter stops growing once it passes 18: a stored 18 becomes 19 and is saved,
            // and from 19 on nothing is written. The rate request flag is set only on the step
            // that lands exactly on 9, e.g. 8 becoming 9.
            if(set.getCount() <= 18) {
                set.setCount(set.getCount() + 1);
                if (set.getCount() == 9) set.setRateRequest(true);
                SettingsStore.getInstance(activity.getApplicationContext()).saveSettings(set);
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                activity.openMainActivity();
            }
        }
    }

}
