package ru.evvalin.archmage.android.util.billing;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A coins purchase of the store, as sent to the server's user/market. The sku is "coins" and the
 * amount, e.g. "coins500".
 */
@Data
@NoArgsConstructor
public class Purchase {
    private String sku;
    private String orderId;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String originalJson;
    private String signature;
}
