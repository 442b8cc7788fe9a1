/* Stand-in for the Facebook Audience Network SDK, which no reachable registry serves:
 * the error an ad reports. */
package com.facebook.ads;

/** An error with a code and a message. */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
