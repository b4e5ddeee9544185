/* Stand-in for Fyber FairBid's Interstitial (the SDK is served by no registry): serves local
   stand-in ads through the logic shared with Rewarded (FullscreenAds). */
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public class Interstitial {
    public static void setInterstitialListener(InterstitialListener listener) {
        FullscreenAds.setListener(PlacementType.INTERSTITIAL, listener);
    }

    public static void setFill(boolean fill) {
        FullscreenAds.setFill(PlacementType.INTERSTITIAL, fill);
    }

    public static void request(String placementId) {
        FullscreenAds.request(PlacementType.INTERSTITIAL, placementId);
    }

    public static boolean isAvailable(String placementId) {
        return FullscreenAds.isAvailable(PlacementType.INTERSTITIAL, placementId);
    }

    public static void show(String placementId, Activity activity) {
        FullscreenAds.show(PlacementType.INTERSTITIAL, placementId);
    }
}
