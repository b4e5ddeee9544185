/*
 * Asks once for ad consent and remembers the answer in private shared preferences. A stored
 * acceptance only sets doInitAds_ConsentGiven and does not call MyFyber.initAds. Without one, a
 * dialog that cannot be dismissed without a choice is shown on the UI thread. Accepting stores the
 * flag, sets the field and starts ads; declining stores nothing, so the next getConsent asks
 * again.
 */
package org.qtproject.qt.android.bindings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

// The consent step: ads start only once the user has accepted personalised ads
public class MyCMP {
    private static final String PREFS = "MyCMP";
    private static final String KEY_CONSENT = "consentGiven";

    /**
     * Becomes true on either path to acceptance; after a stored acceptance no ads are started
     * here, so callers must read it.
     */
    public static boolean doInitAds_ConsentGiven = false;

    private static SharedPreferences prefs() {
        return MyQtActivity.m_instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void getConsent() {
        if (prefs().getBoolean(KEY_CONSENT, false)) {
            doInitAds_ConsentGiven = true;
            return;
        }
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MyQtActivity.m_instance)
                    .setTitle(R.string.consent_title)
                    .setMessage(R.string.consent_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.consent_accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("MyApp", "MyCMP: consent given");
                            prefs().edit().putBoolean(KEY_CONSENT, true).apply();
                            doInitAds_ConsentGiven = true;
                            MyFyber.initAds();
                        }
                    })
                    .setNegativeButton(R.string.consent_decline, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("MyApp", "MyCMP: consent declined");
                        }
                    })
                    .show();
            }
        });
    }

    public static void revokeConsent() {
        // Only the stored flag is removed; doInitAds_ConsentGiven keeps its value for the rest of
        // the process.
        prefs().edit().remove(KEY_CONSENT).apply();
    }
}
