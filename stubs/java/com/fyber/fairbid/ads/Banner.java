/* Stand-in for Fyber FairBid's Banner (the SDK is served by no registry): places a plain 320x50 dp
   amber view of the local stand-in network in the given container instead of loading a real banner. */
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class Banner {
    private static final String TAG = "FairBid";
    private static BannerListener listener = null;
    private static final Map<String, View> banners = new HashMap<>();

    public static void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void show(String placementId, BannerOptions options, Activity activity) {
        View banner = banners.get(placementId);
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
            Log.d(TAG, "banner " + placementId + " visible again");
            return;
        }
        ViewGroup container = options.getContainer();
        if (container == null) {
            Log.d(TAG, "banner " + placementId + " failed: no container");
            post(l -> l.onError(placementId, new BannerError("No container to place the banner in")));
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        banner = new View(activity);
        banner.setBackgroundColor(0xFFFFB300); // amber, set apart from the blue splash behind the game
        // The size is fixed at 320x50 dp whatever options.isAdaptive() says, whereas the real SDK
        // sizes adaptive banners to the screen.
        container.addView(banner, new ViewGroup.LayoutParams(Math.round(320 * density), Math.round(50 * density)));
        banners.put(placementId, banner);
        String requestId = UUID.randomUUID().toString();
        Log.d(TAG, "banner " + placementId + " shown (adaptive " + options.isAdaptive() + ", " + requestId + ")");
        post(l -> {
            l.onRequestStart(placementId, requestId);
            l.onLoad(placementId);
            l.onShow(placementId, new ImpressionData(PlacementType.BANNER, placementId));
        });
    }

    public static void hide(String placementId) {
        View banner = banners.get(placementId);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        Log.d(TAG, "banner " + placementId + (banner != null ? " hidden" : " not shown, nothing to hide"));
    }

    public static void destroy(String placementId) {
        View banner = banners.remove(placementId);
        if (banner != null && banner.getParent() instanceof ViewGroup container) {
            container.removeView(banner);
        }
        Log.d(TAG, "banner " + placementId + (banner != null ? " destroyed" : " not shown, nothing to destroy"));
    }

    private static void post(Consumer<BannerListener> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                callback.accept(listener);
            }
        });
    }
}
