/* Stand-in for Play Billing's ConsumeParams (the library is served by no registry): names the purchase to consume. */
package com.android.billingclient.api;

public final class ConsumeParams extends Params {
    public static Builder newBuilder() { return new Builder().start(new ConsumeParams()); }
    public static final class Builder extends Params.Builder<ConsumeParams, Builder> {}
}
