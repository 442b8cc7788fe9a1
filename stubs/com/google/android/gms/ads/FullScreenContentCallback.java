/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the callbacks of a full-screen ad; all do nothing unless overridden. */
package com.google.android.gms.ads;

/** Full-screen ad events; callers override the ones they need. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
