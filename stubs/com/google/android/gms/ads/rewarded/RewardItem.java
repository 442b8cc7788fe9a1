/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the reward a rewarded ad grants. */
package com.google.android.gms.ads.rewarded;

/** A reward: its type and amount. */
public interface RewardItem {

    String getType();

    int getAmount();
}
