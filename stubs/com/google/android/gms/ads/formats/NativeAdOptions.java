/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * options for native ad loading; the stand-in takes none. */
package com.google.android.gms.ads.formats;

/** Native ad options. */
public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    /** Builds {@link NativeAdOptions}. */
    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
