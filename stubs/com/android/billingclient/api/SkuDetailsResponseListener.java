/* Stand-in for the Google Play Billing library, which no reachable registry serves:
 * receives the answer to a product details query. */
package com.android.billingclient.api;

import java.util.List;

/** Hears the details of the products asked for. */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
