// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing, not served by the registries
// here). The stand-in sells nothing, so no instance is ever made; callers only pass the type along.
package com.android.billingclient.api;

public final class ProductDetails {

    private ProductDetails() {
    }
}
