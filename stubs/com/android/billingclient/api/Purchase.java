/* Stand-in for the Google Play Billing library, which no reachable registry serves:
 * one purchase, read from the JSON the store sends. The stand-in client never makes one; only
 * tests build a Purchase. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, with its product id, state and token. */
public final class Purchase {
    private final JSONObject json;
    private final String signature;

    /** Reads a purchase from its JSON (keys productId, purchaseState, purchaseToken). */
    public Purchase(String originalJson, String signature) throws JSONException {
        this.json = new JSONObject(originalJson);
        this.signature = signature;
    }

    public String getSku() {
        return json.optString("productId");
    }

    /** One of the {@link PurchaseState} values. */
    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** The states a purchase can be in. */
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
