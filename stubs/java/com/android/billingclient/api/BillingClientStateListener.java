/* Stand-in for Play Billing's BillingClientStateListener (the library is served by no registry): told when the
 * stand-in store's connection is set up. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
