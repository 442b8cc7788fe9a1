/* Stand-in for the Google Play Billing library, which no reachable registry serves:
 * which products a details query asks for. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The product ids and type of a details query. */
public final class SkuDetailsParams {
    final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builds {@link SkuDetailsParams}. */
    public static final class Builder {
        private List<String> skusList = new ArrayList<>();
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
