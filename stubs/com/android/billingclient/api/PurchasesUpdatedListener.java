/* Stand-in for the Google Play Billing library, which no reachable registry serves:
 * receives the outcome of a purchase flow. */
package com.android.billingclient.api;

import java.util.List;

/** Hears purchase updates; the list is null when nothing was bought. */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
