/*
 * Shows an about screen. It applies the saved dark or light theme, shows a fixed version label,
 * puts an adaptive banner ad in a container, and opens a license page in a browser on tap. The
 * banner made in onCreate is torn down in onDestroy. Back navigation tells AdManager before the
 * screen leaves with a slide animation.
 */
package com.lanvelin.statussaver.downloadstatus.uma_activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanvelin.statussaver.downloadstatus.BaseActivity;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;

public class InfoActivity extends BaseActivity {
    private AdView adView;
    /**
     * Converts the display width from pixels to density-independent units, which the adaptive
     * banner API takes; e.g. 1080 px at density 2.625 gives 411 dp after truncation.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Looks up the container, so it must run after setContentView. The ad view uses the
     * application context, and its size is set before loadAd is called.
     */
    private void loadBanner() {
        FrameLayout adContainerView = findViewById(R.id.adContainerView);
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.BANNER_HOME));
        adContainerView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(createAdSize());
        adView.loadAd(adRequest);
    }
    @Override
    public void onBackPressed() {
        // AdManager hears of the navigation before the activity finishes.
        AdManager.onNavigation(getApplicationContext());
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_left_to_right, R.anim.activity_right_to_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings2 settings = SettingsStore.getInstance(getApplicationContext())
                .loadSettings();
        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(settings.isDarkMode() ? R.style.DarkTheme : R.style.LightTheme);
        setContentView(R.layout.activity_info);
        TextView version = findViewById(R.id.version);
        version.setText("1.12");
        overridePendingTransition(R.anim.activity_enter_horizontal, R.anim.activity_exit_horizontal);

        loadBanner();

        findViewById(R.id.licences).setOnClickListener(
                view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://licenses.example/"))));
    }

    @Override
    public void onDestroy() {
        // The listener is cleared and the view detached from its container before destroy. The
        // field is then nulled, so a second call does nothing.
        if (adView != null) {
            adView.setAdListener(null);
            ((ViewGroup) findViewById(R.id.adContainerView)).removeAllViews();
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
}
