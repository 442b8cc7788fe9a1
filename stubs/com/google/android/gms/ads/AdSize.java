/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the size of a banner, keeping the width the caller computed. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size; only the width in dp is kept. */
public final class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /** An adaptive banner size for the given width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    /** The width in dp. */
    public int getWidth() {
        return width;
    }
}
