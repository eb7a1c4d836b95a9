// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Play Billing, not served by
// the registries here): the answer of BillingClient.queryProductDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
