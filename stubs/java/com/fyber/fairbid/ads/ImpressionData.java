/* Stand-in for Fyber FairBid's ImpressionData (the SDK is served by no registry): describes an ad
   of the local stand-in network, with a small fixed revenue per placement type. */
package com.fyber.fairbid.ads;

import com.fyber.fairbid.ads.mediation.MediatedNetwork;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {
    private final PlacementType placementType;
    private final String placementId;

    ImpressionData(PlacementType placementType, String placementId) {
        this.placementType = placementType;
        this.placementId = placementId;
    }

    public String getDemandSource() {
        return MediatedNetwork.STAND_IN.getName();
    }

    public PlacementType getPlacementType() {
        return placementType;
    }

    public String getNetworkInstanceId() {
        return MediatedNetwork.STAND_IN.getName() + "-" + placementType.name().toLowerCase() + "-" + placementId;
    }

    /**
     * A fixed payout per placement type, unlike the real SDK, which reports the payout of the
     * actual impression.
     */
    public double getNetPayout() {
        return switch (placementType) {
            case BANNER -> 0.0005;
            case INTERSTITIAL -> 0.004;
            case REWARDED -> 0.01;
        };
    }

    public String getCurrency() {
        return "USD";
    }

    public String getRenderingSdk() {
        return MediatedNetwork.STAND_IN.getName();
    }

    public String getJsonString() {
        try {
            return new JSONObject()
                    .put("demand_source", getDemandSource())
                    .put("placement_type", placementType.name())
                    .put("network_instance_id", getNetworkInstanceId())
                    .put("net_payout", getNetPayout())
                    .put("currency", getCurrency())
                    .put("rendering_sdk", getRenderingSdk())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
