// Stand-in for com.android.billingclient.api.BillingResult (Play Billing, not served by the registries
// here): the answer code of a billing call.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
