/* Part of the Fyber FairBid stand-in (the SDK is served by no registry): the callbacks that
   InterstitialListener and RewardedListener share. */
package com.fyber.fairbid.ads;

public interface FullscreenAdListener {
    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    void onRequestStart(String placementId, String requestId);
}
