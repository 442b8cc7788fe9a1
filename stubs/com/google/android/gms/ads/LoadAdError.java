/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the error a failed load reports. */
package com.google.android.gms.ads;

/** An error reported when an ad fails to load. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
