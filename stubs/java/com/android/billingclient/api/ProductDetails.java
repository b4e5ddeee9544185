/* Stand-in for Play Billing's ProductDetails (the library is served by no registry): one row of the stand-in's
 * store listing, as the stand-in BillingClient answers a query. */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    final String productType;
    private final String title;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, String title, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.offer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
