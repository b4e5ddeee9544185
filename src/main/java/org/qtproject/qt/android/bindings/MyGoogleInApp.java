/*
 * Bridges in-app purchases between the app and a BillingDataSource. requestInAppInfo splits the
 * product list and picks out the consumables. Each entry point then rebuilds the data source on
 * the UI thread from those arrays before it restores, buys or consumes.
 */
package org.qtproject.qt.android.bindings;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyGoogleInApp {
	public static MyGoogleInApp m_instance = null;
	public static BillingDataSource billingDataSource;

	//==================== Natives =================
	public static native void setSendPrices(String v);
	public static native void setSendPurchaseResult(String v);
	public static native void setSendRestoreInfo(String v);

	//==================== Static Functions =================
	public static void initGoogleInApp() {
		if (m_instance == null)
			m_instance = new MyGoogleInApp();

		Log.i("MyApp", "onInitGoogleInApp");
	}

	public static void requestInAppInfo(String all_items) {
		Log.i("MyApp", "requestInAppInfo: " + all_items);
		if (m_instance == null)
			return;

		// Input is semicolon separated, and any id containing gold counts as consumable. For
		// example, gold_100;remove_ads gives two products and one consumable, gold_100.
		allProducts = all_items.split(";");
		List<String> cc = new ArrayList();
		for (String item : allProducts) {
			if (item.indexOf("gold") >= 0)
				cc.add(item);
		}
		consumables = cc.toArray(new String[0]);

		Log.i("MyApp", "GBPL6 requestInAppInfo(consumables): " + String.join(",",consumables));

		refreshBillingDataSource();
	}

	public static void restorePurchases() {
		Log.i("MyApp", "restorePurchases!!!");
		refreshBillingDataSource();
		// refreshBillingDataSource only posts its work to the UI thread, so this check sees the
		// source left by an earlier run.
		if (billingDataSource == null)
			return;
		billingDataSource.restorePurchases();
	}

	public static void purchase(String productId) {
		refreshBillingDataSource();
		if (billingDataSource == null)
			return;
		billingDataSource.launchBillingFlow(MyQtActivity.m_instance, productId);
	}

	public static void notifySuccess(String purchaseToken) {
		refreshBillingDataSource();
		if (billingDataSource == null)
			return;
		Log.i("MyApp", "notifySuccess " + purchaseToken);
		billingDataSource.consumeInappPurchase(purchaseToken);
	}

	/**
	 * Both arrays start empty, so a refresh before requestInAppInfo passes empty arrays rather
	 * than null.
	 */
	public static String[] allProducts = new String[0];
	public static String[] consumables = new String[0];

	public static void refreshBillingDataSource() {
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			@Override
                        public void run() {
				Log.i("MyApp", "refreshBillingDataSource!!!");
				// The third array is always empty, and the source is rebuilt from the current
				// product arrays on every refresh.
				billingDataSource = BillingDataSource.getInstance(MyQtActivity.m_instance.getApplication(), allProducts, new String[0], consumables);
			}
                });
	}
}
