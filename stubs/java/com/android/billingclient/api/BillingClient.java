/* Stand-in for Google Play Billing's BillingClient (the library is served by no registry): no store is reached;
 * products come from store-listing.tsv and the device's owned purchases are kept in memory. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final String TAG = "PlayBilling";
    // Only a test's own call lets a purchase flow end with a payment.
    private static boolean purchasesApproved = false;
    // The device's store: purchases owned on it, shared by all clients.
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the real builder needs it to reach the Play Store app.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void setPurchasesApproved(boolean approved) {
        Log.d(TAG, "purchases approved: " + approved);
        purchasesApproved = approved;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Always answers OK without reaching any service, unlike the real client, whose setup can
        // fail when billing is unavailable on the device.
        BillingResult result = answer("startConnection", BillingResponseCode.OK, "");
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        Map<String, String[]> listing = readListing();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String[] row = listing.get(product.productId);
            if (row != null) {
                found.add(new ProductDetails(product.productId, product.productType, row[1], row[2]));
            }
        }
        String event = "queryProductDetails: " + found.size() + " of " + params.productList.size() + " listed";
        BillingResult result = answer(event, BillingResponseCode.OK, "");
        post(() -> listener.onProductDetailsResponse(result, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        String productId = details.getProductId();
        String event = "launchBillingFlow " + productId;
        List<Purchase> purchases = null;
        BillingResult result;
        // Until setPurchasesApproved(true), a switch the real client lacks, every flow ends as
        // USER_CANCELED with no purchase screen, where the real client shows Play's purchase UI.
        if (!purchasesApproved) {
            result = answer(event, BillingResponseCode.USER_CANCELED, "User canceled");
        } else if (findOwned(purchase -> purchase.getProducts().contains(productId)) != null) {
            result = answer(event, BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        } else {
            Purchase purchase = new Purchase(productId, details.productType, UUID.randomUUID().toString());
            owned.add(purchase);
            purchases = Collections.singletonList(purchase);
            result = answer(event + " bought, token " + purchase.getPurchaseToken(), BillingResponseCode.OK, "");
        }
        List<Purchase> bought = purchases;
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, bought));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.purchaseToken;
        Purchase purchase = findOwned(candidate -> candidate.getPurchaseToken().equals(token));
        owned.remove(purchase);
        BillingResult result = ownedAnswer("consume " + token, purchase);
        post(() -> listener.onConsumeResponse(result, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = findOwned(candidate -> candidate.getPurchaseToken().equals(params.purchaseToken));
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        BillingResult result = ownedAnswer("acknowledge " + params.purchaseToken, purchase);
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        String event = "queryPurchases " + params.productType + ": " + found.size() + " owned";
        BillingResult result = answer(event, BillingResponseCode.OK, "");
        post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    private static Purchase findOwned(Predicate<Purchase> match) {
        for (Purchase purchase : owned) {
            if (match.test(purchase)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult ownedAnswer(String event, Purchase purchase) {
        return purchase != null ? answer(event, BillingResponseCode.OK, "")
                : answer(event, BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    private static BillingResult answer(String event, int responseCode, String debugMessage) {
        Log.d(TAG, event + " -> " + responseCode + (debugMessage.isEmpty() ? "" : " (" + debugMessage + ")"));
        return new BillingResult(responseCode, debugMessage);
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    // The console's listing of products, by id: columns productId, title, formattedPrice.
    private static Map<String, String[]> readListing() {
        Map<String, String[]> listing = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("store-listing.tsv"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] columns = line.split("\t");
                    listing.put(columns[0], columns);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return listing;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // The stand-in store never leaves a purchase pending.
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
