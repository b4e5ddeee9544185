/*
 * Exercises MyGoogleInApp against BillingClient. Product details go to Qt as one setSendPrices
 * call, purchase results as setSendPurchaseResult with the product id and a token, and owned items
 * as setSendRestoreInfo. Purchases come back unpaid until
 * BillingClient.setPurchasesApproved(true). After that, a consumable needs notifySuccess before it
 * can be bought again, and a non-consumable is acknowledged.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import qthost.QtHost;

public class MyGoogleInAppTest extends AppTestBase {
    /**
     * Products are sent as id:price pairs joined by semicolons. unknown_item was requested too but
     * has no entry.
     */
    private static final String PRICES = "setSendPrices gold_100:$0.99;no_ads:$2.99";

    private static void openStore() {
        MyGoogleInApp.initGoogleInApp();
        MyGoogleInApp.requestInAppInfo("gold_100;no_ads;unknown_item");
        idle();
    }

    // the token of the last purchase handed to Qt for that product
    private static String boughtToken(String productId) {
        MyGoogleInApp.purchase(productId);
        idle();
        // The purchase result is expected to be the last native call. The text after its first
        // colon is the token, which is empty when nothing was paid.
        String result = calls().get(calls().size() - 1);
        assertTrue(result, result.startsWith("setSendPurchaseResult " + productId + ":"));
        return result.substring(result.indexOf(':') + 1);
    }

    @Test
    public void requestInAppInfoSendsThePricesOfTheKnownProducts() {
        openStore();
        // Of the three ids requested, only gold_100 ends up among the consumables.
        assertArrayEquals(new String[] {"gold_100"}, MyGoogleInApp.consumables);
        assertCalled(PRICES);
    }

    @Test
    public void aPurchaseFlowAnswersUnpaid() {
        MyGoogleInApp.initGoogleInApp();
        // Unpaid whether or not requestInAppInfo has run first.
        assertEquals("", boughtToken("gold_100"));
        openStore();
        assertEquals("", boughtToken("gold_100"));
    }

    @Test
    public void anApprovedConsumableIsConsumedAndCanBeBoughtAgain() {
        openStore();
        BillingClient.setPurchasesApproved(true);
        String token = boughtToken("gold_100");
        assertTrue(token.length() > 0);
        // A second purchase of the same consumable before it is consumed gets an empty token.
        assertEquals("", boughtToken("gold_100"));

        // Passing the token back consumes the purchase, so the next purchase gets a new, different
        // token.
        MyGoogleInApp.notifySuccess(token);
        idle();
        String again = boughtToken("gold_100");
        assertTrue(again.length() > 0 && !again.equals(token));
    }

    @Test
    public void aBoughtNonConsumableIsAcknowledgedAndRestored() {
        openStore();
        BillingClient.setPurchasesApproved(true);
        boughtToken("no_ads");
        List<Purchase> owned = new ArrayList<>();
        // Queries the billing client directly, outside MyGoogleInApp, to see that the no_ads
        // purchase was acknowledged.
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> owned.addAll(purchases));
        idle();
        assertTrue(owned.get(0).isAcknowledged());

        MyGoogleInApp.restorePurchases();
        idle();
        assertCalled("setSendRestoreInfo no_ads");
    }

    @Test
    public void restorePurchasesWithNothingOwnedSendsAnEmptyList() {
        openStore();
        MyGoogleInApp.restorePurchases();
        idle();
        // With nothing owned, the argument is expected to be recorded as two double quotes.
        assertCalled("setSendRestoreInfo \"\"");
    }

    @Test
    public void resumingAsksForThePricesAgain() {
        openStore();
        QtHost.app.pause();
        calls().clear();
        QtHost.app.resume();
        idle();
        // Resuming sends the prices once more and nothing else.
        assertEquals(List.of(PRICES), calls());
    }
}
