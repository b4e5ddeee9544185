/* Stand-in for Fyber FairBid's Rewarded (the SDK is served by no registry): serves local
   stand-in ads through the logic shared with Interstitial (FullscreenAds). */
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class Rewarded {
    private static final PlacementType TYPE = PlacementType.REWARDED;

    public static void setRewardedListener(RewardedListener listener) {
        FullscreenAds.setListener(TYPE, listener);
    }

    public static void setFill(boolean fill) {
        FullscreenAds.setFill(TYPE, fill);
    }

    public static void request(String placementId) {
        FullscreenAds.request(TYPE, placementId);
    }

    public static boolean isAvailable(String placementId) {
        return FullscreenAds.isAvailable(TYPE, placementId);
    }

    public static void show(String placementId, Activity activity) {
        FullscreenAds.show(TYPE, placementId);
    }
}
