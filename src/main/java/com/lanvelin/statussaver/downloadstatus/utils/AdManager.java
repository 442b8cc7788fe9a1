/*
 * Keeps the interstitial and native ads in static fields shared by every caller. initialize must
 * run before anything else: it stores the application context that reloadNativeAd needs, and for
 * users who are not premium it creates and loads an interstitial whose close handler loads the
 * next one, then requests a native ad. showAd, showInterstitialAd and onNavigation all lead to the
 * same check: the ad is loaded and the user is not premium. destroy detaches the close handler and
 * releases the native ad.
 */
package com.lanvelin.statussaver.downloadstatus.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;

/**
 * Holds the app's interstitial and native ad. Nothing is loaded or shown for premium users.
 * Showing the interstitial loads the next one once it is closed.
 */
public class AdManager {

    public static InterstitialAd interstitialAd;
    public static UnifiedNativeAd nativeAd;
    /**
     * The application context is stored rather than the caller's, so this static field does not
     * keep an Activity alive.
     */
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        // A premium user returns before any ad is created, so interstitialAd stays as it was,
        // which is null after destroy or at start-up.
        if (isPremium(appContext)) {
            return;
        }
        // Each call builds a fresh interstitial and replaces the one held before.
        interstitialAd = new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(appContext.getString(R.string.INTERSTITIAL));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reads the static field rather than the closed ad, so a close after destroy has
                // nulled it loads nothing.
                if (interstitialAd != null) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        reloadNativeAd();
    }

    public static void loadInterstitial(Activity activity) {
        // Only the application context is taken from the activity.
        initialize(activity);
    }

    /**
     * Replaces the held native ad with a newly loaded one.
     */
    public static void reloadNativeAd() {
        // Does nothing until initialize has set appContext, and nothing for premium users.
        if (appContext == null || isPremium(appContext)) {
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(appContext, appContext.getString(R.string.NATIVE))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The held native ad is destroyed only when its replacement has actually
                        // loaded, so a failed load keeps the old one.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = unifiedNativeAd;
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public static void showAd(Context context) {
        // Premium is checked again at show time, so an interstitial loaded before premium was
        // bought is never shown.
        if (interstitialAd != null && interstitialAd.isLoaded() && !isPremium(context)) {
            interstitialAd.show();
        }
    }

    public static void showInterstitialAd(Context context) {
        showAd(context);
    }

    public static void onNavigation(Context context) {
        showAd(context);
    }

    public static void destroy() {
        if (interstitialAd != null) {
            // Removing the listener stops a later close from loading a new ad.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    private static boolean isPremium(Context context) {
        // Reads the stored settings on every call, so a premium purchase takes effect without
        // calling initialize again.
        return SettingsStore.getInstance(context).loadSettings().isPremium();
    }
}
