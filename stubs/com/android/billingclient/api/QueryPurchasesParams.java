// Stand-in for com.android.billingclient.api.QueryPurchasesParams (Play Billing, not served by the
// registries here). The stand-in keeps only one product type, so the type is not stored.
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
