/* Stand-in for Fyber FairBid's BannerOptions (the SDK is served by no registry): keeps the
   container the stand-in Banner places its view in, and the adaptive flag. */
package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

public class BannerOptions {
    private ViewGroup container;
    private boolean adaptive;

    public BannerOptions placeInContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public BannerOptions setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
        return this;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public boolean isAdaptive() {
        return adaptive;
    }
}
