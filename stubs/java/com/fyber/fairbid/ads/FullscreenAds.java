/* Part of the Fyber FairBid stand-in (the SDK is served by no registry): the request/show logic that
   Interstitial and Rewarded share; every request is filled locally unless a test turned fill off. */
package com.fyber.fairbid.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

final class FullscreenAds {
    private static final String TAG = "FairBid";
    private static final Map<PlacementType, FullscreenAdListener> listeners = new EnumMap<>(PlacementType.class);
    private static final Set<PlacementType> unfilled = EnumSet.noneOf(PlacementType.class);
    private static final Set<PlacementType> failingShows = EnumSet.noneOf(PlacementType.class);
    // "TYPE:placementId" of each filled ad not shown yet
    private static final Set<String> available = new HashSet<>();

    static void setListener(PlacementType type, FullscreenAdListener listener) {
        listeners.put(type, listener);
    }

    static void setFill(PlacementType type, boolean fill) {
        if (fill) {
            unfilled.remove(type);
        } else {
            unfilled.add(type);
        }
    }

    static void failNextShow(PlacementType type) {
        failingShows.add(type);
    }

    static void request(PlacementType type, String placementId) {
        String requestId = UUID.randomUUID().toString();
        boolean fill = !unfilled.contains(type);
        Log.d(TAG, type + " request " + placementId + " (" + requestId + ")");
        deliver(type, listener -> listener.onRequestStart(placementId, requestId));
        // Unlike FairBid, which fetches ads from its mediated networks, the answer here comes only
        // from the local fill switch, posted to the next main-looper turn.
        post(() -> {
            Log.d(TAG, type + " " + placementId + (fill ? " available" : " unavailable"));
            if (fill) {
                available.add(key(type, placementId));
                deliver(type, listener -> listener.onAvailable(placementId));
            } else {
                deliver(type, listener -> listener.onUnavailable(placementId));
            }
        });
    }

    static boolean isAvailable(PlacementType type, String placementId) {
        return available.contains(key(type, placementId));
    }

    static void show(PlacementType type, String placementId) {
        ImpressionData impression = new ImpressionData(type, placementId);
        if (!available.remove(key(type, placementId)) || failingShows.remove(type)) {
            Log.d(TAG, type + " show failed for " + placementId);
            post(() -> deliver(type, listener -> listener.onShowFailure(placementId, impression)));
            return;
        }
        Log.d(TAG, type + " show " + placementId);
        // No ad is displayed: onShow, a granted onCompletion for rewarded listeners, and onHide
        // arrive together in one posted callback, while FairBid reports them as the ad is shown,
        // watched and closed.
        post(() -> deliver(type, listener -> {
            listener.onShow(placementId, impression);
            if (listener instanceof RewardedListener rewarded) {
                rewarded.onCompletion(placementId, true);
            }
            listener.onHide(placementId);
        }));
    }

    private static String key(PlacementType type, String placementId) {
        return type + ":" + placementId;
    }

    private static void deliver(PlacementType type, Consumer<FullscreenAdListener> callback) {
        FullscreenAdListener listener = listeners.get(type);
        if (listener != null) {
            callback.accept(listener);
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
