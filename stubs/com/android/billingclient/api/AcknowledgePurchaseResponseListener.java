/* Stand-in for the Google Play Billing library, which no reachable registry serves:
 * receives the answer to a purchase acknowledgement. */
package com.android.billingclient.api;

/** Hears whether an acknowledgement went through. */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
