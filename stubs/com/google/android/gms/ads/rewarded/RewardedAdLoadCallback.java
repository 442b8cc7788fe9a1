/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the result of loading a rewarded ad; all do nothing unless overridden. */
package com.google.android.gms.ads.rewarded;

/** Rewarded-ad load events. */
public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
