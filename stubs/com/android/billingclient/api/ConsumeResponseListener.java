// Stand-in for com.android.billingclient.api.ConsumeResponseListener (Play Billing, not served by the
// registries here): the answer of BillingClient.consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
