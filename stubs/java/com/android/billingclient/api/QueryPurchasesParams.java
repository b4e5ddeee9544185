/* Stand-in for Play Billing's QueryPurchasesParams (the library is served by no registry): names the product type
 * whose owned purchases are asked for. */
package com.android.billingclient.api;

public final class QueryPurchasesParams extends Params {
    public static Builder newBuilder() { return new Builder().start(new QueryPurchasesParams()); }
    public static final class Builder extends Params.Builder<QueryPurchasesParams, Builder> {}
}
