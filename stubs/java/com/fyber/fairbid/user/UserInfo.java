/* Stand-in for Fyber FairBid's UserInfo (the SDK is served by no registry): it keeps the privacy
   consents given, instead of passing them on to the ad networks. */
package com.fyber.fairbid.user;

import android.content.Context;
import android.util.Log;

public class UserInfo {
    private static final String TAG = "FairBid";
    private static Boolean gdprConsent = null;
    private static Boolean lgpdConsent = null;

    public static void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
        Log.d(TAG, "GDPR consent " + consent);
    }

    public static void setLgpdConsent(boolean consent, Context context) {
        lgpdConsent = consent;
        Log.d(TAG, "LGPD consent " + consent);
    }

    public static Boolean getGdprConsent() {
        return gdprConsent;
    }

    public static Boolean getLgpdConsent() {
        return lgpdConsent;
    }
}
