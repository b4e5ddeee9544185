/* Stand-in for Fyber FairBid's RewardedListener (the SDK is served by no registry). */
package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.FullscreenAdListener;

public interface RewardedListener extends FullscreenAdListener {
    void onCompletion(String placementId, boolean userRewarded);
}
