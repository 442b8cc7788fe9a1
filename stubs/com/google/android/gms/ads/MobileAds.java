/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the entry point the app calls once at start. */
package com.google.android.gms.ads;

import android.content.Context;

/** Holds the one start-up call; the stand-in has nothing to set up. */
public final class MobileAds {

    private MobileAds() {
    }

    /** Starts the SDK; nothing more is done. */
    public static void initialize(Context context) {
    }
}
