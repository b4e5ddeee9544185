/*
 * Keeps one Play Billing client per process for the app's one-time products. getInstance stores
 * the product lists and calls resume, which connects when needed. A successful setup queries
 * product details, caches them by id and sends all prices in one string to
 * MyGoogleInApp.setSendPrices. launchBillingFlow can buy only ids cached that way, and it records
 * the id so that onPurchasesUpdated, the client's registered listener, can name the product on
 * failure. Bought purchases are sent back as id and token, and they are acknowledged unless all
 * their ids are consumables.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Talks to Google Play Billing for MyGoogleInApp and hands every answer back to Qt through its natives.
public class BillingDataSource implements BillingClientStateListener, PurchasesUpdatedListener {
    private static final String TAG = "MyApp";
    /**
     * The one object getInstance hands out; the first call creates it and later calls only update
     * its product lists.
     */
    private static BillingDataSource instance = null;

    private final BillingClient billingClient;
    private List<String> inappProducts = Collections.emptyList();
    /**
     * Ids whose purchases onPurchasesUpdated leaves unacknowledged when every id of the purchase
     * is in this list.
     */
    private List<String> consumableProducts = Collections.emptyList();
    /**
     * Filled by each successful product query, keyed by product id and never cleared, so an id
     * later dropped from inappProducts stays buyable once loaded.
     */
    private final Map<String, ProductDetails> productDetails = new HashMap<>();
    /**
     * True between startConnection and either listener callback, so repeated resume calls start at
     * most one connection at a time.
     */
    private boolean connecting = false;
    // The product whose purchase flow is open: the store names no product when nothing was bought.
    private String purchasingProductId = null;

    private BillingDataSource(Application application) {
        // Registers this object as the purchases listener, so flow results arrive through
        // onPurchasesUpdated. With pending purchases enabled, an unpaid purchase arrives in a
        // state other than PURCHASED and is sent with an empty token.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
    }

    // The game sells no subscriptions, so subscriptionProducts is not used.
    public static synchronized BillingDataSource getInstance(Application application, String[] inappProducts,
            String[] subscriptionProducts, String[] consumableProducts) {
        boolean created = instance == null;
        if (created) {
            instance = new BillingDataSource(application);
        }
        // List equality is order-sensitive: ["a","b"] after ["b","a"] counts as a change and
        // triggers a new query, while a change to the consumable list alone does not.
        boolean changed = !Arrays.asList(inappProducts).equals(instance.inappProducts);
        instance.inappProducts = Arrays.asList(inappProducts);
        instance.consumableProducts = Arrays.asList(consumableProducts);
        if (created || changed) {
            instance.resume();
        }
        return instance;
    }

    // Queries the prices when connected, otherwise connects (which then queries them).
    public void resume() {
        // While a connection is pending this does nothing; onBillingSetupFinished then queries
        // with whatever list is current by then.
        if (billingClient.isReady()) {
            queryProductDetails();
        } else if (!connecting) {
            connecting = true;
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Cleared first, whatever the result, so a failed setup can be retried by the next resume
        // call.
        connecting = false;
        Log.i(TAG, "billing setup finished: " + describe(result));
        if (result.getResponseCode() == BillingResponseCode.OK) {
            queryProductDetails();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here; clearing the flag only lets the next resume call start a new
        // connection.
        connecting = false;
        Log.i(TAG, "billing service disconnected");
    }

    private void queryProductDetails() {
        if (inappProducts.isEmpty()) {
            return; // the store takes no empty query
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : inappProducts) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                    .setProductType(ProductType.INAPP).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (result, detailsList) -> {
            // On failure the cached details stay as they were and no prices are sent.
            if (result.getResponseCode() != BillingResponseCode.OK) {
                Log.i(TAG, "product details failed: " + describe(result));
                return;
            }
            List<String> prices = new ArrayList<>();
            for (ProductDetails details : detailsList) {
                String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                Log.i(TAG, "product " + details.getProductId() + " \"" + details.getTitle() + "\" " + price);
                productDetails.put(details.getProductId(), details);
                // Each entry is id, colon, price: coins100 at €0.99 and noads at €2.49 give
                // "coins100:€0.99;noads:€2.49". Ids the store did not return are left out, and an
                // OK answer with none sends an empty string.
                prices.add(details.getProductId() + ":" + price);
            }
            MyGoogleInApp.setSendPrices(String.join(";", prices));
        });
    }

    public void launchBillingFlow(Activity activity, String productId) {
        // Null when prices were never loaded or the id was not listed; the flow is then not
        // launched and failure is reported at once.
        ProductDetails details = productDetails.get(productId);
        BillingResult result = null;
        if (details != null) {
            // Set before launching so onPurchasesUpdated can report this id even when the store
            // sends no purchases.
            purchasingProductId = productId;
            List<BillingFlowParams.ProductDetailsParams> products = Collections.singletonList(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
            result = billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setProductDetailsParamsList(products).build());
        }
        // The failure report is the id followed by a bare colon, the same shape onPurchasesUpdated
        // sends for a flow that bought nothing.
        if (result == null || result.getResponseCode() != BillingResponseCode.OK) {
            Log.i(TAG, "cannot buy " + productId + ": " + (result == null ? "no product details" : describe(result)));
            purchasingProductId = null;
            MyGoogleInApp.setSendPurchaseResult(productId + ":");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.i(TAG, "purchases updated: " + describe(result));
        // Taken and cleared together, so each opened flow gets at most one failure report.
        String productId = purchasingProductId;
        purchasingProductId = null;
        if (result.getResponseCode() != BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            // An update with no flow opened here, or one arriving after the id was already
            // cleared, sends nothing on failure.
            if (productId != null) {
                MyGoogleInApp.setSendPurchaseResult(productId + ":");
            }
            return;
        }
        for (Purchase purchase : purchases) {
            boolean bought = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            for (String id : purchase.getProducts()) {
                // One message per product id of the purchase, so a purchase of two ids sends two
                // messages.
                MyGoogleInApp.setSendPurchaseResult(id + ":" + (bought ? purchase.getPurchaseToken() : ""));
            }
            // containsAll skips purchases made only of consumables. With consumables coins100 and
            // gems, a purchase of coins100 is left unacknowledged, while one of coins100 and noads
            // is acknowledged. The acknowledge result is only logged.
            if (bought && !purchase.isAcknowledged() && !consumableProducts.containsAll(purchase.getProducts())) {
                String token = purchase.getPurchaseToken();
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                        ackResult -> Log.i(TAG, "acknowledged " + token + ": " + describe(ackResult)));
            }
        }
    }

    public void consumeInappPurchase(String purchaseToken) {
        // The result is only logged; nothing is reported back through MyGoogleInApp.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                (result, token) -> Log.i(TAG, "consumed " + token + ": " + describe(result)));
    }

    public void restorePurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, (result, purchases) -> {
            // The response code is only logged; the owned ids are joined and sent whatever it was.
            Log.i(TAG, "owned purchases: " + describe(result));
            List<String> owned = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    owned.addAll(purchase.getProducts());
                }
            }
            // Owned ids are joined by ";", such as "noads;skin2", giving an empty string when
            // nothing is in PURCHASED state.
            MyGoogleInApp.setSendRestoreInfo(String.join(";", owned));
        });
    }

    private static String describe(BillingResult result) {
        // trim drops the trailing space when the debug message is empty, so code 0 gives "0".
        return (result.getResponseCode() + " " + result.getDebugMessage()).trim();
    }
}
