/* Stand-in for Play Billing's AcknowledgePurchaseParams (the library is served by no registry): names the purchase
 * to acknowledge. */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams extends Params {
    public static Builder newBuilder() { return new Builder().start(new AcknowledgePurchaseParams()); }
    public static final class Builder extends Params.Builder<AcknowledgePurchaseParams, Builder> {}
}
