/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * an ad that grants a reward once watched. A load reports a loaded ad; show reports opened,
 * the reward, then closed, after which the ad must be loaded again. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/** A rewarded ad for one ad unit. */
public class RewardedAd {
    /** Error code reported when show is called before the ad has loaded. */
    private static final int ERROR_NOT_READY = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads the ad; once loaded the callback hears onRewardedAdLoaded. */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        handler.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    /** Shows a loaded ad: opened, the reward (one unit, no type), then closed. */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            handler.post(() -> callback.onRewardedAdFailedToShow(ERROR_NOT_READY));
            return;
        }
        loaded = false;
        final RewardItem reward = new RewardItem() {
            @Override
            public String getType() {
                return "";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        };
        handler.post(() -> callback.onRewardedAdOpened());
        handler.post(() -> callback.onUserEarnedReward(reward));
        handler.post(() -> callback.onRewardedAdClosed());
    }
}
