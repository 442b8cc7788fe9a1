/* Stand-in for the Facebook Audience Network SDK, which no reachable registry serves:
 * the common type of its ads, passed to listener callbacks. */
package com.facebook.ads;

/** An Audience Network ad. */
public interface Ad {
}
