/* Stand-in for Play Billing's ProductDetailsResponseListener (the library is served by no registry): receives the
 * listed products a query asked for. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
