/* Part of the Play Billing stand-in, with no counterpart in the real library: the values its params types carry
 * and the one builder they all share (so each type's Builder offers every setter; callers use only their own). */
package com.android.billingclient.api;

import java.util.List;

abstract class Params {
    String purchaseToken;
    String productType;
    String productId;
    ProductDetails productDetails;
    List<QueryProductDetailsParams.Product> productList;
    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;

    abstract static class Builder<P extends Params, B extends Builder<P, B>> {
        private P params;

        B start(P params) {
            this.params = params;
            return self();
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setPurchaseToken(String token) { params.purchaseToken = token; return self(); }
        public B setProductType(String type) { params.productType = type; return self(); }
        public B setProductId(String id) { params.productId = id; return self(); }
        public B setProductDetails(ProductDetails details) { params.productDetails = details; return self(); }
        public B setProductList(List<QueryProductDetailsParams.Product> list) {
            params.productList = list;
            return self();
        }

        public B setProductDetailsParamsList(List<BillingFlowParams.ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return self();
        }

        public P build() { return params; }
    }
}
