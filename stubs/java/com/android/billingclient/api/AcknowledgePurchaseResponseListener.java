/* Stand-in for Play Billing's AcknowledgePurchaseResponseListener (the library is served by no registry): told
 * whether a purchase was acknowledged. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
