/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the error an ad reports. */
package com.google.android.gms.ads;

/** An error with a code, a message and the domain it comes from. */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
