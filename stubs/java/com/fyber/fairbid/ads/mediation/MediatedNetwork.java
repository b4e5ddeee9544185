/* Stand-in for Fyber FairBid's MediatedNetwork (the SDK is served by no registry): the one local
   stand-in network that the stand-in SDK starts and fills every ad from. */
package com.fyber.fairbid.ads.mediation;

public enum MediatedNetwork {
    STAND_IN("StandInNetwork", "1.0.0");

    private final String name;
    private final String version;

    MediatedNetwork(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
