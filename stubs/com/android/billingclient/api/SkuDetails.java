/* Stand-in for the Google Play Billing library, which no reachable registry serves:
 * the details of one product. */
package com.android.billingclient.api;

/** A product that can be bought. */
public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    /** The product id. */
    public String getSku() {
        return sku;
    }
}
