/* Stand-in for Fyber FairBid's PlacementType (the SDK is served by no registry). */
package com.fyber.fairbid.ads;

public enum PlacementType {
    BANNER(0), INTERSTITIAL(1), REWARDED(2);

    private final int internalCode;

    PlacementType(int internalCode) {
        this.internalCode = internalCode;
    }

    public int getInternalCode() {
        return internalCode;
    }
}
