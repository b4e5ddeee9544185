/* Stand-in for Play Billing's Purchase (the library is served by no registry): a purchase made on the stand-in
 * store, kept in memory by BillingClient while it is owned. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    /**
     * Only PURCHASED is defined here; Play Billing also has PENDING and UNSPECIFIED_STATE.
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final List<String> products;
    final String productType;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken) {
        this.products = Collections.singletonList(productId);
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    // The stand-in store never leaves a purchase pending.
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
