/* Stand-in for Fyber FairBid's Rewarded (the SDK is served by no registry): serves local
   stand-in ads through the logic shared with Interstitial (FullscreenAds). */
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class Rewarded {
    public static void setRewardedListener(RewardedListener listener) {
        FullscreenAds.setListener(PlacementType.REWARDED, listener);
    }

    // For tests: the next show fails, as a network's can.
    public static void failNextShow() {
        FullscreenAds.failNextShow(PlacementType.REWARDED);
    }

    public static void request(String placementId) {
        FullscreenAds.request(PlacementType.REWARDED, placementId);
    }

    public static boolean isAvailable(String placementId) {
        return FullscreenAds.isAvailable(PlacementType.REWARDED, placementId);
    }

    /**
     * Activity ignored here; FairBid shows the ad over it.
     */
    public static void show(String placementId, Activity activity) {
        FullscreenAds.show(PlacementType.REWARDED, placementId);
    }
}
