/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves:
 * the media of a native ad. The stand-in ads have none. */
package com.google.android.gms.ads;

/** The media (image or video) of a native ad. */
public interface MediaContent {
}
