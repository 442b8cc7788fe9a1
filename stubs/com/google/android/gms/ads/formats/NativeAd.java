/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the parts shared by native ads; here only the image type. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A native ad. */
public abstract class NativeAd {

    /** An image asset of a native ad. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
