/*
 * Shows an app-open ad each time the whole process comes to the foreground. The constructor
 * registers the instance for per-activity callbacks, which keep currentActivity pointing at the
 * latest started or resumed activity. It also registers for process lifecycle events. On process
 * ON_START it calls showAdIfAvailable, which shows a cached, fresh ad on that activity or
 * otherwise starts loading one. Dismissing an ad clears the cache and immediately requests the
 * next one.
 */
package com.lanvelin.statussaver.downloadstatus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every instance shares it. It becomes true only once an ad has actually appeared
     * and is reset on dismissal, which stops showAdIfAvailable from showing again while an ad is
     * on screen.
     */
    private static boolean isShowingAd = false;
    /**
     * Cached ad: null before the first successful load and after each dismissal.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApp application;
    private Activity currentActivity;
    /**
     * Wall-clock millis of the last successful load. At 0 the computed age is roughly the current
     * time, so isLoadedWithinHours fails.
     */
    private long loadTime = 0;

    public AppOpenManager(MyApp application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Compares the ad's age with hours converted to milliseconds. For example, hours 4 gives 4 *
     * 3,600,000 = 14,400,000 ms, so an ad loaded 14,400,001 ms ago counts as stale.
     */
    private boolean isLoadedWithinHours(long hours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        return dateDifference < (hours * DateUtils.HOUR_IN_MILLIS);
    }

    public void loadAd() {
        // No request is made while a fresh ad is cached; a missing or stale ad falls through and
        // gets replaced.
        if (isAdAvailable()) return;
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                AppOpenManager.this.appOpenAd = ad;
                // Stamps the time that isAdAvailable later measures the ad's age against.
                AppOpenManager.this.loadTime = (new Date()).getTime();
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {

            }
        };
        // Requests a portrait app-open ad; the result arrives asynchronously through loadCallback.
        AppOpenAd.load(this.application, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", createAdRequest(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }


    // A loaded ad counts as available for four hours.
    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clears the used ad first so that isAdAvailable returns false and the loadAd
                    // call below actually makes a request instead of returning early.
                    AppOpenManager.this.appOpenAd = null;
                    AppOpenManager.isShowingAd = false;
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Raised here rather than before show, so it only covers an ad that really
                    // appeared.
                    AppOpenManager.isShowingAd = true;
                }
            };
            // Shows on whichever activity was last started or resumed.
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // With nothing cached, or only a stale ad, this starts a load so the next foreground
            // event can show the ad. If an ad is on screen and still fresh, isAdAvailable stays
            // true and loadAd returns without a request.
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, even one that is not current; the next
        // start or resume sets it again.
        this.currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Fires on process-wide start through ProcessLifecycleOwner, when the app as a whole becomes
     * visible, not on each switch between activities.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }
}
