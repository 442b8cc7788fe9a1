/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the events of a shown rewarded ad; all do nothing unless overridden. */
package com.google.android.gms.ads.rewarded;

/** Rewarded-ad show events. */
public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onUserEarnedReward(RewardItem reward) {
    }

    public void onRewardedAdClosed() {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
