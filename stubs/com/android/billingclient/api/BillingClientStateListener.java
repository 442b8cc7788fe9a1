/* Stand-in for the Google Play Billing library, which no reachable registry serves:
 * receives the state of the connection to the store. */
package com.android.billingclient.api;

/** Hears when the billing connection is set up or lost. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
