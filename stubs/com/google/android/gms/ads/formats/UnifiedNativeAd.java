/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * a native ad. The stand-in ads have no content: every asset is null, so callers hide the views
 * for absent assets. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

/** A native ad and its assets. */
public abstract class UnifiedNativeAd extends NativeAd {

    public String getHeadline() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    /** Releases the ad; an empty ad holds nothing. */
    public void destroy() {
    }

    /** Receives each native ad an {@link com.google.android.gms.ads.AdLoader} loads. */
    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
