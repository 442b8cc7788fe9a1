/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the callbacks of a banner, interstitial or native ad loader; all do nothing unless overridden. */
package com.google.android.gms.ads;

/** Ad events; callers override the ones they need. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
