/* Stand-in for Fyber FairBid's MediationStartedListener (the SDK is served by no registry). */
package com.fyber.fairbid.ads.mediation;

public interface MediationStartedListener {
    void onNetworkStarted(MediatedNetwork network);

    void onNetworkFailedToStart(MediatedNetwork network, String message);
}
