/* Stand-in for Fyber FairBid's InterstitialListener (the SDK is served by no registry). */
package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.FullscreenAdListener;

public interface InterstitialListener extends FullscreenAdListener {
}
