/* Stand-in for Play Billing's BillingFlowParams (the library is served by no registry): the product a purchase flow
 * is opened for. */
package com.android.billingclient.api;

public final class BillingFlowParams extends Params {
    public static Builder newBuilder() { return new Builder().start(new BillingFlowParams()); }
    public static final class Builder extends Params.Builder<BillingFlowParams, Builder> {}

    // One product of the flow, given by its queried details.
    public static final class ProductDetailsParams extends Params {
        public static Builder newBuilder() { return new Builder().start(new ProductDetailsParams()); }
        public static final class Builder extends Params.Builder<ProductDetailsParams, Builder> {}
    }
}
