/*
 * Forwards game analytics to Firebase Analytics through static calls. initAnalytics must run
 * first: it builds the single instance, whose constructor binds the static FirebaseAnalytics
 * client to MyQtActivity.m_instance, and then turns collection on. Until that has happened, every
 * other method except disableDataCollection returns silently. After it, each method logs an event,
 * sets a user property or changes a setting, then writes a debug line tagged MyApp.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyAnalytics {
	public static MyAnalytics m_instance = null;

	/**
	 * Static client shared by all methods; only the constructor sets it, so it stays null until
	 * initAnalytics runs.
	 */
	public static FirebaseAnalytics mFirebaseAnalytics;

	public MyAnalytics() {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyQtActivity.m_instance);
	}

	/**
	 * Idempotent: a second call returns at once, so collection is switched on only by the first
	 * call.
	 */
	public static void initAnalytics() {
		if (m_instance != null)
			return;

		m_instance = new MyAnalytics();

		setAnalyticsCollectionEnabled(true);
	}

	/**
	 * Logs a custom event with an empty parameter bundle; the name reaches Firebase exactly as
	 * given.
	 */
	public static void postEvent(String name) {
		if (m_instance == null)
			return;
		if (mFirebaseAnalytics == null)
			return;

		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent(name, bundle);

		Log.d("MyApp", String.format("FIREBASE=>postEvent (%s)", name));
	}

	public static void postScore(long score) {
		if (m_instance == null)
			return;
		if (mFirebaseAnalytics == null)
			return;

		Bundle bundle = new Bundle();
		bundle.putLong(FirebaseAnalytics.Param.SCORE, score);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, bundle);

		Log.d("MyApp", String.format("FIREBASE=>postScore (%d)", score));
	}

	/**
	 * Logs two events per call: POST_SCORE carrying both values, then LEVEL_UP carrying only the
	 * level. For example, (1200, 3) records score 1200 at level 3, plus a level-up to 3.
	 */
	public static void postScoreLevel(long score, long level) {
		if (m_instance == null)
			return;
		if (mFirebaseAnalytics == null)
			return;

		{
			Bundle bundle2 = new Bundle();
			bundle2.putLong(FirebaseAnalytics.Param.SCORE, score);
			bundle2.putLong(FirebaseAnalytics.Param.LEVEL, level);
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, bundle2);
		}
		{
			Bundle bundle = new Bundle();
			bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
		}

		Log.d("MyApp", String.format("FIREBASE=>postScoreLevel (%d,%d)", score, level));
	}

	public static void setUserData(String key, String value) {
		if (m_instance == null)
			return;
		if (mFirebaseAnalytics == null)
			return;

		mFirebaseAnalytics.setUserProperty(key, value);

		Log.d("MyApp", String.format("FIREBASE=>setUserData (%s,%s)", key, value));
	}

	public static void resetAnalyticsData() {
		if (m_instance == null)
			return;
		if (mFirebaseAnalytics == null)
			return;
		mFirebaseAnalytics.resetAnalyticsData();

		Log.d("MyApp", String.format("FIREBASE=>resetAnalyticsData ()"));
	}

	public static void spendCurrency(String itemName, long itemPrice, String vcType) {
		if (m_instance == null)
			return;
		if (mFirebaseAnalytics == null)
			return;

		// Three entries under literal keys, with the price stored as a long under the key value,
		// for the spend_virtual_currency event logged below.
		Bundle bundle = new Bundle();
		bundle.putString("item_name", itemName);
		bundle.putLong("value", itemPrice);
		bundle.putString("virtual_currency_name", vcType);

		mFirebaseAnalytics.logEvent("spend_virtual_currency", bundle);

		Log.d("MyApp", String.format("FIREBASE=>spendCurrency (%s,%d,%s)", itemName, itemPrice, vcType));
	}

	public static void setAnalyticsCollectionEnabled(boolean set) {
		if (m_instance == null)
			return;
		if (mFirebaseAnalytics == null)
			return;
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(set);

		Log.d("MyApp", String.format("FIREBASE=>setAnalyticsCollectionEnabled (%b)", set));
	}

	/**
	 * Works even before initAnalytics, because it asks FirebaseAnalytics for the client directly.
	 * It clears stored data first and then turns collection off, and any exception only produces a
	 * log line.
	 */
	public static void disableDataCollection() {
		try {
			FirebaseAnalytics.getInstance(MyQtActivity.m_instance).resetAnalyticsData();
			FirebaseAnalytics.getInstance(MyQtActivity.m_instance).setAnalyticsCollectionEnabled(false);

			Log.d("MyApp", "Data Collection Disabled! Waiting for Consent from the User!");
		} catch (Exception e) {
			Log.d("MyApp", "............................ MyAnalytics disableDataCollection FAILED ");
		}
	}
}
