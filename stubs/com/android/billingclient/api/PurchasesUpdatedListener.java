// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Play Billing, not served by the
// registries here). The stand-in BillingClient never calls it, since no purchase goes through.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
