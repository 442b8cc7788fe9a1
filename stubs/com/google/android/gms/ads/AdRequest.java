/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * a request carries no targeting, so it holds nothing. */
package com.google.android.gms.ads;

/** One ad request, passed to every load call. */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
