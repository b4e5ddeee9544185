/* Stand-in for Play Billing's QueryProductDetailsParams (the library is served by no registry): the products whose
 * listing is asked for, in order. */
package com.android.billingclient.api;

public final class QueryProductDetailsParams extends Params {
    // One product asked for: its id and type.
    public static final class Product extends Params {
        public static Builder newBuilder() { return new Builder().start(new Product()); }
        public static final class Builder extends Params.Builder<Product, Builder> {}
    }

    public static Builder newBuilder() { return new Builder().start(new QueryProductDetailsParams()); }
    public static final class Builder extends Params.Builder<QueryProductDetailsParams, Builder> {}
}
