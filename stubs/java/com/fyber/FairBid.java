/* Stand-in for Fyber FairBid's entry point (the SDK is served by no registry): it keeps the app id
   and mute flag, and "starts" the local stand-in network instead of contacting Fyber. */
package com.fyber;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;

public class FairBid {
    private static final String TAG = "FairBid";
    private static String startedAppId = null;

    private final String appId;
    private MediationStartedListener listener;

    private FairBid(String appId) {
        this.appId = appId;
    }

    public static FairBid configureForAppId(String appId) {
        Log.d(TAG, "configured for app id " + appId);
        return new FairBid(appId);
    }

    public FairBid enableLogs() {
        Log.d(TAG, "logs enabled");
        return this;
    }

    public FairBid disableAutoRequesting() {
        Log.d(TAG, "auto requesting disabled");
        return this;
    }

    public FairBid withMediationStartedListener(MediationStartedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start(Activity activity) {
        startedAppId = appId;
        Log.d(TAG, "started with app id " + appId);
        // Reports each value of MediatedNetwork as started, posted to the main thread; the real
        // SDK reports the mediated networks it actually starts.
        for (MediatedNetwork network : MediatedNetwork.values()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Log.d(TAG, "network started: " + network.getName() + " " + network.getVersion());
                if (listener != null) {
                    listener.onNetworkStarted(network);
                }
            });
        }
    }

    public static String startedAppId() {
        return startedAppId;
    }

    public static class Settings {
        private static boolean muted = false;

        public static void setMuted(boolean muted) {
            Settings.muted = muted;
            Log.d(TAG, "muted " + muted);
        }

        public static boolean isMuted() {
            return muted;
        }
    }
}
