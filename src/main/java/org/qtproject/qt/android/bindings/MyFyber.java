/*
 * Connects the app's activity to the FairBid ad SDK and manages a banner, interstitials and
 * rewarded ads through shared static state. initAds builds the single instance once consent
 * allows; the constructor reads screen metrics, grants consent, starts the SDK, registers the
 * interstitial listener and creates the banner if the activity had already asked for one. The
 * banner renders into a FrameLayout that is attached to the window's root view on its first load;
 * showFyberBannerAd stores the rectangle the app wants, and positionFyberBannerAd scales and
 * translates the container into that rectangle on the UI thread, reporting the resulting scales
 * back as app properties. Full-screen ads register a listener once and then request ads, reporting
 * availability through updateQtAdStatus with code 1 for the banner, 2 for interstitials and 3 for
 * rewarded ads. Showing a full-screen ad sets appHasFocus false, hiding it sets it true, and each
 * impression is forwarded to adRevenuePaid.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;

/**
 * Almost everything is static; m_instance holds the single object built by initAds, and the ad
 * callbacks reach adRevenuePaid through it.
 */
public class MyFyber {

    //Interstitial
    private static RewardedListener fyberRewardedAdListener;
    /**
     * Both listener fields also act as "already created" markers: showFyberInterstitial and
     * requestFyberRewarded test them for null to decide between creating the listener and using
     * it.
     */
    private static InterstitialListener fyberInterstitialListener;

    private static int mRewardedAdRetries = 0;

    /**
     * Counts consecutive interstitial onUnavailable callbacks; onAvailable resets it to 0, and
     * once it passes allowedRetries no further retry is scheduled.
     */
    private static int mInterstitialAdRetries = 0;

    /**
     * With 3, retries are scheduled after 60, 120 and 180 seconds, and the fourth consecutive
     * failure stops retrying.
     */
    private static int allowedRetries = 3;

    private static int mBannerViewRetries = 0;
    public static MyFyber m_instance = null;

    /**
     * display and outMetrics are replaced on every setUpMetrics call, which isPortrait makes each
     * time it runs, so they always reflect the latest reading.
     */
    public static Display display = null;
    public static DisplayMetrics outMetrics = null;
    /**
     * The 320x50 defaults hold only until setUpMetrics first runs; after that both values are
     * derived from the screen's shorter side.
     */
    public static int finalAdWidth = 320;
    public static int finalAdHeight= 50;
    /**
     * Filled from the impression data in the banner's onShow callback.
     */
    public static String bannerRenderingSdk = "";

    /**
     * Only the threshold matters to the SDK: any value below 0.01 mutes ads, and anything else
     * leaves them unmuted.
     */
    public static float myVolume = 0.5f;

    /**
     * Set true only as the last step of the constructor, so requestFyberBanner ignores requests
     * until the SDK start call has been made.
     */
    public static boolean wasFyberInitialized = false;
    public static boolean wasFyberRewardedReceived = false;
    public static boolean wasFyberInterstitialReceived = false;
    public static boolean wasFyberBannerReceived = false;

    // Banner
    public static boolean isDeviceWithRoundedCorners = false;
    /**
     * The window's root view, captured in createAdBanner; bannerView is added to it the first time
     * a banner loads.
     */
    private static ViewGroup viewGroup = null;
    /**
     * Null means no banner exists yet or aboutToQuit destroyed it; most banner methods return
     * early or skip work while it is null.
     */
    public static FrameLayout bannerView = null;

    /**
     * The last rectangle passed to showFyberBannerAd; onLoad re-applies it, and
     * positionFyberBannerAd scales and translates the banner into it.
     */
    private static  boolean    doShowBannerAd   = false;
    /**
     * The negative defaults equal minus the default banner size, so the banner is offset by its
     * own size until the first showFyberBannerAd call.
     */
    private static  float      bannerX     = -320.0f;
    private static  float      bannerY     = -50.0f;
    private static  float      bannerWidth         = 320.0f;
    private static  float      bannerHeight        = 50.0f;
    /**
     * Guards against adding bannerView to viewGroup twice; aboutToQuit clears it when it removes
     * the view.
     */
    private static boolean wasAdBannerAddedToLayout = false;

    /**
     * Runs once, through initAds, on whatever thread calls it; consent is granted before the SDK
     * starts.
     */
    public MyFyber() {

        setUpMetrics(); // We need to first setup the screen metrics
        setConsent(true);

        // Only logs per-network start results; nothing in this file depends on them.
        MediationStartedListener startListener = new MediationStartedListener() {
            @Override
            public void onNetworkFailedToStart(MediatedNetwork network, String reason) {
                Log.d("MyApp", String.format("onNetworkFailedToStart (%s,%s,%s)", network.getName(), network.getVersion(), reason));
            }

            @Override
            public void onNetworkStarted(MediatedNetwork network) {
                Log.d("MyApp", String.format("onNetworkStarted (%s,%s)",network.getName(), network.getVersion()));
            }
        };

        // Initialize the SDK.
        // Replace "YOUR_APP_ID" with your Application ID.
        com.fyber.FairBid.Settings.setMuted(MyFyber.myVolume < 0.01f); // Tells the SDK whether the sound is muted
        // Auto requesting is disabled, so no ad arrives unless it is requested explicitly;
        // loadInterstitial and loadRewarded call request, and the banner starts through
        // Banner.show.
        com.fyber.FairBid.configureForAppId("YOUR_APP_ID").enableLogs().disableAutoRequesting().withMediationStartedListener(startListener).start(MyQtActivity.m_instance);

        // Registers the interstitial listener and sends the first interstitial request at startup;
        // rewarded ads are only set up later, through requestFyberRewarded.
        MyFyber.createInterstitial();

        // Create the banner right away if it was already requested
        if(MyQtActivity.wasBannerRequested) {
            // createAdBanner posts its work to the UI thread, so the banner is actually built
            // after this constructor has returned.
            MyFyber.createAdBanner();
        }

        wasFyberInitialized = true;
    }

    /**
     * Sends one analytics event per impression; if analytics is not ready, it only logs.
     */
    public void adRevenuePaid(ImpressionData information) {
        Log.d("MyApp", "adRevenuePaid "+ information.toString());

        if (MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("ad_platform"  , "Fyber_FairBid");         // (String) Ad platform that showed the ad
            params.putString("ad_source"    , information.getDemandSource());          // (String) Demand source that won the auction
            String adFormats[] = new String[] {"BANNER", "INTERSTITIAL", "REWARDED"};
            // The placement type's internal code is used as an index into adFormats, so a code of
            // 1 logs "INTERSTITIAL".
            params.putString("ad_format"    ,adFormats[ information.getPlacementType().getInternalCode()]);          // (String) Ad Format (Banner, Interstitial, Rewarded)
            params.putString("ad_unit_name" , information.getNetworkInstanceId());      // (String) Instance ID of the mediation network
            params.putDouble("value"        , information.getNetPayout());             // (double) Ad impression value
            params.putString("currency"     , information.getCurrency());                          // (String) The currency of value

            MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", params);
        }
    }


    /**
     * The lifecycle hooks do no work; banner teardown happens only in aboutToQuit.
     */
    public static void onStop()
    {
    }

    public static void onPause()
    {
    }
    public static void onResume()
    {
    }
    /**
     * Tears down the banner on the UI thread: hides it, detaches it from the root view, destroys
     * the SDK banner and clears bannerView and the added flag, so a later requestFyberBanner can
     * build a new one.
     */
    public static void aboutToQuit()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bannerView != null) {
                    bannerView.setVisibility(View.INVISIBLE);
                    bannerView.invalidate();

                    if(viewGroup != null) {
                        // The index check skips removal when the banner was never attached, for
                        // example when it never loaded or the root view was not a ViewGroup.
                        if(viewGroup.indexOfChild(bannerView) >= 0) {
                            viewGroup.removeView(bannerView);
                            viewGroup.invalidate();
                        }
                    }

                    Banner.destroy("YOUR_BANNER_PLACEMENT_ID");
                    bannerView = null;
                    wasAdBannerAddedToLayout = false;
                    Log.d("MyApp", "MyFyber.bannerView.destroy() - DONE ");
                }
            }
        });
    }


    /**
     * The SDK receives only a muted or unmuted setting: 0.005 mutes, while 0.01 and above play
     * sound. Any Throwable is caught and only logged.
     */
    public static void setFyberAdVolume(float v)
    {
        try {
            MyFyber.myVolume = v;
            // Tells the SDK whether the sound is muted
            com.fyber.FairBid.Settings.setMuted(MyFyber.myVolume < 0.01f);

            Log.d("MyApp", "Fyber-> setAppVolume: " + MyFyber.myVolume);
        } catch (Throwable e) {
            Log.d("MyApp", "Fyber-> Failed to setFyberAdVolume ", e);
        }
    }

    /**
     * Applies the same flag to both GDPR and LGPD consent; any Throwable is swallowed without
     * logging. The constructor calls it with true, and the two permission methods at the end of
     * the class call it too.
     */
    public static void setConsent(boolean iHaveConsent)
    {
        try {
            if (iHaveConsent) {
                UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);
            } else
            {
                UserInfo.setGdprConsent(false, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(false, MyQtActivity.m_instance);
            }
        } catch (Throwable th) {
        }
    }


    /* ----------------------- BANNER AREA ----------------------- */
    /* ----------------------- BANNER AREA ----------------------- */
    /* ----------------------- BANNER AREA ----------------------- */

    public static boolean isPortrait()
    {
        // Because it re-runs setUpMetrics, each call also refreshes finalAdWidth, finalAdHeight
        // and isDeviceWithRoundedCorners. A square screen counts as landscape.
        setUpMetrics();  // We need to what is the current form factor?
        return (outMetrics.heightPixels > outMetrics.widthPixels);
    }

    /**
     * Derives the target ad size from the screen's shorter side, whatever the orientation, so the
     * values stay the same after rotation.
     */
    public static  void setUpMetrics()
    {
        // Read the current screen metrics
        display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();
        outMetrics = new DisplayMetrics ();
        // First we get the correct screen size
        display.getMetrics(outMetrics);

        // Example: a 1080x2400 screen gives min 1080 and max 2400, an aspect ratio of about 2.22.
        int myMinSide = Math.min(outMetrics.widthPixels,outMetrics.heightPixels);
        int myMaxSide = Math.max(outMetrics.widthPixels,outMetrics.heightPixels);
        float aspectRatio = 1.0f * myMaxSide / myMinSide;

        // 2.22 is above 16/9 (about 1.78), so that screen is flagged as having rounded corners; a
        // 1600x2560 tablet (ratio 1.6) is not.
        boolean isNewTypeOfPhone = aspectRatio > 16.0f/9.0f;
        isDeviceWithRoundedCorners = isNewTypeOfPhone;

        // Traced with the 1080x2400 phone: the width is max(320, 1080) = 1080.
        finalAdWidth = Math.max(320, myMinSide); // Make sure is at least 320 wide
        float desiredRatio = MyQtActivity.isTablet() ? 16.0f/128.0f : 10.0f/64.0f;
        // Phone: 1080 * 10/64 = 168.75, truncated to 168. Tablet at 1600 wide: 1600 * 16/128 =
        // 200. Either result is raised to 50 if smaller.
        finalAdHeight = Math.max(50, (int)(1.0f * finalAdWidth * desiredRatio)); // Make sure is at least 50 tall
    }

    /**
     * Everything runs in one UI-thread task. It builds the container, asks the SDK to render into
     * it, installs the banner listener, captures the root view, registers a layout listener and
     * marks the banner as not yet received.
     */
    public static void createAdBanner() {

        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                bannerView = new FrameLayout(MyQtActivity.m_instance);
                // Turning off clipping keeps scaled ad content from being cut at the container's
                // edges, and blocking descendant focus stops the ad's views from taking focus.
                bannerView.setClipChildren(false);
                bannerView.setClipToPadding(false);
                bannerView.setPaddingRelative(0, 0, 0, 0);
                bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                // We take into account the aspect ratio
                if(isPortrait() && MyQtActivity.isTablet()) {
                    // Tablet portrait gets an explicit size of the requested rectangle times
                    // max(1.1, density/1.75). With density 2.0 the factor is about 1.143, so
                    // 320x50 becomes 365x57; with density 1.5 the floor of 1.1 gives 352x55.
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams(
                            (int)(1.0f * bannerWidth * Math.max(1.1f, 1.0f * outMetrics.density / 1.75f)),
                            (int)(1.0f * bannerHeight * Math.max(1.1f, 1.0f * outMetrics.density / 1.75f))
                    ));
                }else{
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // The SDK renders into bannerView before the container is attached to the window;
                // attachment happens in onLoad.
                Banner.show("YOUR_BANNER_PLACEMENT_ID",
                        new BannerOptions()
                                .placeInContainer(bannerView)
                                    // The banner is only "adaptive" on tablets in portrait mode
                                .setAdaptive((isPortrait() && MyQtActivity.isTablet()))
                        ,
                        MyQtActivity.m_instance);

                // Here we add the callbacks
                Banner.setBannerListener(new BannerListener() {

                    @Override
                    public void onLoad(String placementId)
                    {
                        // The load callback does its work on the UI thread because it touches
                        // views and app properties.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reports height over width of the derived ad size, for example
                                // 168/1080, about 0.156, on the 1080x2400 phone.
                                float hToW_ratio = 1.0f * (float)finalAdHeight / (1.0f * (float)finalAdWidth);
                                MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio", hToW_ratio);

                                Log.d("MyApp", String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, H/W:%f}",
                                        outMetrics.widthPixels, outMetrics.heightPixels, outMetrics.density, finalAdWidth, finalAdHeight, hToW_ratio));

                                Log.d("MyApp", "onAdLoaded -> Fyber Banner");
                                mBannerViewRetries = 0;  // Successfull load resets the retries count
                                wasFyberBannerReceived = true;
                                MyQtActivity.updateQtAdStatus(1);

                                // We add it if this is the first time it was received, to avoid adding it multiple times!
                                if(!wasAdBannerAddedToLayout)
                                {
                                    // If the root view was not a ViewGroup, viewGroup stays null
                                    // and the flag stays false, so the banner is not attached.
                                    if(viewGroup != null) {
                                        // An index of -1 appends the banner as the root view's
                                        // last child, which is drawn on top of the earlier
                                        // children.
                                        viewGroup.addView(bannerView, -1);
                                        wasAdBannerAddedToLayout = true;
                                    }
                                }

                                // Re-applies the rectangle and visibility last requested by
                                // showFyberBannerAd, so a request made before the load still takes
                                // effect.
                                MyFyber.showFyberBannerAd(
                                        doShowBannerAd,
                                        bannerX,
                                        bannerY,
                                        bannerWidth,
                                        bannerHeight
                                );
                            }
                        });
                    }

                    @Override
                    public void onError(String placementId, BannerError errorMessage)
                    {
                        // A failed banner only reports its status; this callback schedules no
                        // retry.
                        wasFyberBannerReceived = false;
                        MyQtActivity.updateQtAdStatus(1);
                        Log.d("MyApp", String.format("onAdDisplayFailed (%s) -> Fyber  Banner",errorMessage.getErrorMessage()));
                    }

                    @Override
                    public void onRequestStart(String placementId, String uuid)
                    {
                        Log.d("MyApp", String.format("onRequestStart (%s,%s)-> Fyber Banner",placementId, uuid));
                    }

                    @Override
                    public void onShow(final String placementId, final ImpressionData impressionData)
                    {
                        // Each display records the rendering SDK, logs revenue through the shared
                        // instance and repositions, because the content size may have changed.
                        bannerRenderingSdk = impressionData.getRenderingSdk();
                        Log.d("MyApp", "onAdDisplayed -> Fyber Banner " + bannerRenderingSdk);
                        m_instance.adRevenuePaid(impressionData);
                        positionFyberBannerAd();
                    }

                    @Override
                    public void onClick(String placementId)
                    {
                        Log.d("MyApp", "onAdClicked -> Fyber Banner");
                    }
                });

                // Reposition the banner whenever the layout changes
                View rootView = MyQtActivity.m_instance.getWindow().getDecorView().getRootView();
                // viewGroup is only set when the root view is a ViewGroup.
                if (rootView instanceof ViewGroup) {
                    viewGroup = (ViewGroup) rootView;
                    // The listener fires on every layout pass of the banner's view tree and
                    // repositions the banner each time, so size changes after load are picked up.
                    bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (bannerView != null) {
                                Log.d("MyApp", "-- Fyber -- BANNER SIZE ----- Height: " + finalAdHeight + " Width:" + finalAdWidth);
                                positionFyberBannerAd();
                            }
                        }
                    });
                }

                // The load itself was started by Banner.show above; this call only clears the
                // received flag and reports status 1.
                MyFyber.loadAdBanner();
            }
        });
    }


    /**
     * Does nothing before createAdBanner's UI task has created the container.
     */
    public static void loadAdBanner() {
        if(bannerView==null)
        {
            return;
        }

        wasFyberBannerReceived = false;
        MyQtActivity.updateQtAdStatus(1);
    }

    /**
     * Creates the banner only once: only after initialization has finished and only while no
     * container exists. Requests made earlier are covered by the constructor's wasBannerRequested
     * check.
     */
    public static void requestFyberBanner() {
        if(bannerView==null && wasFyberInitialized){
            MyFyber.createAdBanner();
        }
    }

    /**
     * Stores the requested rectangle and visibility only when a container exists, so calls made
     * before createAdBanner's UI task has run are dropped. The onLoad callback later re-applies
     * whatever was last stored.
     */
    public static void showFyberBannerAd(
            boolean _doShowBannerAd,
            float _bannerX,
            float _bannerY,
            float _bannerWidth,
            float _bannerHeight)
    {
        Log.d("MyApp", "Fyber - Positioning Ad( "+_bannerX + ","+_bannerY+ ") - ("+_bannerWidth+","+_bannerHeight+") "+ "(wasFyberBannerReceived:"+wasFyberBannerReceived+")");
        if(bannerView!=null) {

            doShowBannerAd = _doShowBannerAd;
            bannerX = _bannerX;
            bannerY = _bannerY;
            bannerWidth = _bannerWidth;
            bannerHeight = _bannerHeight;

            // Background real ad showing
            if (doShowBannerAd) {
                // When showing, the banner is first brought to the front of the root view.
                // positionFyberBannerAd then posts another UI task, so the positioning runs on a
                // later pass of the UI loop.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerView != null) {
                            if(viewGroup != null) {
                                if (viewGroup.indexOfChild(bannerView) >= 0 ) {
                                    viewGroup.bringChildToFront(bannerView);
                                }
                            }
                            positionFyberBannerAd();
                        }
                    }
                });
            } else {
                positionFyberBannerAd();
            }
        }
    }

    /**
     * Scales and translates bannerView so the ad fits the stored rectangle and is centered in it,
     * only ever shrinking it, then reports the scales as app properties; when the banner is
     * hidden, it hides the SDK banner instead.
     */
    private static void positionFyberBannerAd(){

            // Background real ad showing
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if(bannerView != null) {

                        if (doShowBannerAd) {

                            // We take into account the aspect ratio
                            if (isPortrait() && MyQtActivity.isTablet()) {
                                // Uses the same size formula as createAdBanner so the container
                                // follows rectangle changes on tablets in portrait.
                                bannerView.getLayoutParams().width = (int) (1.0f * bannerWidth * Math.max(1.1f, 1.0f * outMetrics.density / 1.75f));
                                bannerView.getLayoutParams().height = (int) (1.0f * bannerHeight * Math.max(1.1f, 1.0f * outMetrics.density / 1.75f));
                            } else // Otherwise wrap the content
                            {
                                bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }

                            int bW_1 = 0;
                            int bH_1 = 0;

                            try {
                                // This is the size of the SDK's first child view; if it is
                                // missing, the exception leaves both values at 0.
                                bW_1 = bannerView.getChildAt(0).getWidth();
                                bH_1 = bannerView.getChildAt(0).getHeight();
                            } catch (Exception e) {
                                Log.d("MyApp", "positionFyberBannerAd-Exception(bW_1)");
                                bW_1 = 0;
                                bH_1 = 0;
                            }
                            int bW_4 = 0;
                            int bW_5 = 0;
                            if(!isPortrait()) {
                                try {
                                    // In landscape only, reads widths four and five levels deep
                                    // inside the first child. If any level is missing or is not a
                                    // ViewGroup, the exception resets both values to 0, and the
                                    // special case below is skipped.
                                    bW_5 = ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) bannerView.getChildAt(0))
                                            .getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                                    bW_4 = ((ViewGroup) ((ViewGroup) ((ViewGroup) bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                                    Log.d("MyApp", "getWidth - 5 " + bW_5);
                                    Log.d("MyApp", "getWidth - 4 " + bW_4);
                                } catch (Exception e) {
                                    Log.d("MyApp", "positionFyberBannerAd-Exception(bW_4,bW_5)");
                                    bW_4 = 0;
                                    bW_5 = 0;
                                }
                            }
                            float myScale = 1.0f;

                            // The scale fits min(bannerWidth, finalAdWidth) across and
                            // bannerHeight down and takes the smaller value, capped at 1. Example:
                            // a 1080x168 view with a 1080x120 rectangle gives scaleX 1.0 and
                            // scaleY about 0.714, so 0.714. If the view is unmeasured, the child
                            // size is used; if both are 0, the scale stays 1.
                            if(bannerView.getWidth()>0 && bannerView.getHeight()>0){
                                float scaleX = Math.min(bannerWidth ,finalAdWidth)/ (float) bannerView.getWidth();
                                float scaleY = bannerHeight / (float) bannerView.getHeight();
                                // Whatever is smaller we will use
                                float newScale = Math.min(scaleX,scaleY);

                                myScale = Math.min(1.0f,newScale);  // We handle stretching inside the view
                            }else
                            if(bW_1>0 && bH_1>0){
                                float scaleX = Math.min(bannerWidth ,finalAdWidth) / (float)bW_1;
                                float scaleY = bannerHeight / (float)bH_1;

                                // Whatever is smaller we will use
                                float newScale = Math.min(scaleX,scaleY);

                                myScale = Math.min(1.0f,newScale);
                            }
                            Log.d("MyApp", "bannerView.getWidth():"+bannerView.getWidth()+" bannerView.getHeight():"+bannerView.getHeight()+" bannerView.getScaleX():"+bannerView.getScaleX()+" bannerView.getScaleY():"+bannerView.getScaleY());
                            Log.d("MyApp", "MyFyber.bannerWidth:"+bannerWidth+" MyFyber.bannerHeight:"+bannerHeight+ " MyFyber.finalAdHeight:"+finalAdHeight+" MyFyber.finalAdWidth:"+finalAdWidth);

                            // Pivoting at the top-left corner keeps that corner fixed when
                            // scaling, which the translation arithmetic below relies on.
                            bannerView.setPivotX(0);
                            bannerView.setPivotY(0);

                            // Fall back to the child's size when the view isn't measured yet
                            float myWidthInPixels = (bannerView.getWidth() > 0) ? bannerView.getWidth() : bW_1;
                            float myHeightInPixels = (bannerView.getHeight() > 0) ? bannerView.getHeight() : bH_1;

                            // Special case: in landscape, a very wide banner whose nested content view is
                            // narrower than its container is scaled and positioned by that inner width.
                            if(!isPortrait() && bW_4 > 0 && bW_5 > 0 && bW_5 < bW_4 &&
                                    1.0f* (float) bW_1 / (1.0f * (float) bH_1) > 9.2f)
                            {
                                // Example: a 2000x150 rectangle, finalAdWidth 1080, bW_5 1600 and
                                // a height of 250 give min(1080/1600 = 0.675, 150/250 = 0.6) =
                                // 0.6. The visible width is 960, which is 0.48 of the rectangle's
                                // width.
                                myScale = Math.min(1.0f,Math.min(Math.min(bannerWidth ,finalAdWidth)/ (float) bW_5, bannerHeight / myHeightInPixels));
                                float myActualWidth = myScale * bW_5;
                                float myWidthToScreenRatio = 1.0f * myActualWidth / bannerWidth ;

                                // The width scale reports the scaled inner width against the
                                // rectangle width (0.48 in the example); the height scale reports
                                // 0.6 * 250 / 150 = 1.0.
                                MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", myWidthToScreenRatio);
                                MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", (myScale * myHeightInPixels / bannerHeight));

                                bannerView.setScaleX(myScale);
                                bannerView.setScaleY(myScale);

                                float xPosFromRight = (bannerWidth * (1.0f - myWidthToScreenRatio)) / 2.0f;
                                // Centers the inner content: xPosFromRight = 2000 * 0.52 / 2 =
                                // 520, then subtracts half the scaled gap between bW_4 and bW_5,
                                // 800 * 0.6 / 2 = 240, giving bannerX + 280.
                                bannerView.setTranslationX(bannerX + xPosFromRight - ((float)(bW_4 - bW_5) * myScale / 2.0f));

                                // Vertical centering is clamped at 0, so the banner never starts
                                // above bannerY.
                                float yPosFromTop = Math.max(0, (bannerHeight - myHeightInPixels * myScale)/ 2.0f);
                                bannerView.setTranslationY(bannerY + yPosFromTop );
                            }
                            else {
                                // Continuing the 1080x168 example at 0.714: the width scale is
                                // about 0.714, and the height scale is 0.714 * 168 / 120, about
                                // 1.0.
                                MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", myScale * myWidthInPixels / bannerWidth);
                                MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", myScale * myHeightInPixels / bannerHeight);

                                bannerView.setScaleX(myScale);
                                bannerView.setScaleY(myScale);

                                // Centers horizontally: (1080 - 771.4) / 2 is about 154; the clamp
                                // at 0 keeps the offset from going left of bannerX.
                                float xPosFromRight = Math.max(0, (bannerWidth - myWidthInPixels * myScale)/ 2.0f);
                                bannerView.setTranslationX(bannerX + xPosFromRight );

                                float yPosFromTop = Math.max(0, (bannerHeight - myHeightInPixels * myScale)/ 2.0f);
                                bannerView.setTranslationY(bannerY + yPosFromTop );
                            }

                            Log.d("MyApp", "myScale:" + myScale +" bW_1:"+bW_1+" bH_1:"+bH_1+" bW_4:"+bW_4+" bW_5:"+bW_5);
                            bannerView.setVisibility(View.VISIBLE);
                            bannerView.invalidate();

                            // Banner.show is called again on every visible pass, with the current
                            // orientation's adaptive setting.
                            Banner.show("YOUR_BANNER_PLACEMENT_ID",
                                        new BannerOptions()
                                            .placeInContainer(bannerView)
                                            // The banner is only "adaptive" on tablets in portrait mode
                                            .setAdaptive((isPortrait() && MyQtActivity.isTablet()))
                                    ,
                                    MyQtActivity.m_instance);

                        } else {

                            // Acts only when the view is not already INVISIBLE, so repeated hide
                            // requests call Banner.hide once.
                            if(bannerView.getVisibility() != View.INVISIBLE){
                                Banner.hide("YOUR_BANNER_PLACEMENT_ID");
                                bannerView.setVisibility(View.INVISIBLE);
                                Log.d("MyApp", "Banner.hide -> Fyber Banner");
                            }
                        }
                    }
                }
            });

    }

    /* ----------------------- FULL SCREEN ADS AREA ----------------------- */
    /* ----------------------- FULL SCREEN ADS AREA ----------------------- */
    /* ----------------------- FULL SCREEN ADS AREA ----------------------- */

    public static void initAds()
    {
        // With consent checking on and no consent yet, asks MyCMP for consent. The next condition
        // re-reads the flag, so the instance is created in this same call only if getConsent has
        // set it by then; otherwise a later initAds call is needed.
        if(MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven)
        {
            MyCMP.getConsent();
        }

        if(!MyConstants.DO_CHECK_FOR_CONSENT || MyCMP.doInitAds_ConsentGiven) {
            // Only one instance is ever built; later calls do nothing once m_instance exists.
            if (m_instance == null) {
                m_instance = new MyFyber();
            }
        }
    }

    /**
     * Replaces the SDK's interstitial listener on each call, stores it in
     * fyberInterstitialListener and always sends a new request at the end.
     */
    public static void createInterstitial()
    {
        Interstitial.setInterstitialListener(fyberInterstitialListener = new InterstitialListener() {
            @Override
            public void onRequestStart(String placementId, String uuid)
            {
                Log.d("MyApp", String.format("onRequestStart (%s,%s)-> Fyber  Interstitial",placementId, uuid));
            }
            // Called when an ad is available for the specified placementId
            @Override
            public void onAvailable(String placementId)
            {
                Log.d("MyApp", "onAvailable -> Fyber Interstitial");
                mInterstitialAdRetries = 0;  // Successfull load resets the retries count
                wasFyberInterstitialReceived = true;
                MyQtActivity.updateQtAdStatus(2);
            }

            @Override
            public void onShow(String placementId, ImpressionData impressionData)
            {
                Log.d("MyApp", "onShow -> Fyber  Interstitial");
                m_instance.adRevenuePaid(impressionData);
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData)
            {
                Log.d("MyApp", String.format("onShowFailure (%s) -> Fyber  Interstitial",impressionData.getJsonString()));
                // A failed show gives focus back to the app and requests a fresh ad without
                // counting a retry.
                MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                MyFyber.loadInterstitial();
            }

            // Called when an ad from the specified placementId becomes unavailable
            @Override
            public void onUnavailable(String placementId)
            {
                Log.d("MyApp", String.format("onUnavailable -> Fyber  Interstitial"));
                wasFyberInterstitialReceived = false;
                MyQtActivity.updateQtAdStatus(2);

                // The pre-increment counts this failure before the check: the 1st to 3rd failures
                // schedule a retry, and the 4th returns.
                if(++mInterstitialAdRetries > allowedRetries){
                    return;  // Giving up, you tried too many times
                }

                // Retry later, waiting one more minute for each failed attempt
                int retryDelaySeconds = 60 * mInterstitialAdRetries;
                int retryDelay = retryDelaySeconds * 1000;

                // For the first retry the timer runs for 60000 ms with a 55000 ms tick interval;
                // onTick is empty, so only onFinish matters, and it sends the new request.
                new CountDownTimer(retryDelay, retryDelay-5000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        MyFyber.loadInterstitial();
                    }
                }.start();
            }

            // Called when the interstitial ad is clicked
            @Override
            public void onClick(String placementId)
            {
                Log.d("MyApp", "onAdClicked -> Fyber  Interstitial");
            }

            @Override
            public void onHide(String placementId)
            {
                Log.d("MyApp", "onHide -> Fyber  Interstitial");
                // appHasFocus is restored on the UI thread, while the next interstitial is
                // requested right away from the callback.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });

                MyFyber.loadInterstitial();
            }
        });// fyberInterstitialListener

        MyFyber.loadInterstitial();
    }

    /**
     * Shows an interstitial only when one is available, clearing appHasFocus just before showing.
     * When no listener exists yet, it tries initAds and then registers the listener and requests
     * an ad; nothing is shown on that call.
     */
    public static void showFyberInterstitial()
    {
        if(fyberInterstitialListener!=null) {
            Log.d("MyApp", "showFyberInterstitialAd");
            // Check if the interstitial ad is available.
            if (Interstitial.isAvailable("YOUR_INTERSTITIAL_PLACEMENT_ID")) {
                MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                Interstitial.show("YOUR_INTERSTITIAL_PLACEMENT_ID", MyQtActivity.m_instance);
            }else{
                Log.d("MyApp", "Interstitial ad was not ready to be shown. -> Fyber Interstitial");
            }
        }else{
            if(m_instance == null) {
                MyFyber.initAds();
            }
            MyFyber.createInterstitial();
        }
    }

    /**
     * Availability is reported later through onAvailable or onUnavailable; until then the flag
     * stays false and status 2 reflects that.
     */
    public static void loadInterstitial() {
        wasFyberInterstitialReceived = false;
        Interstitial.request("YOUR_INTERSTITIAL_PLACEMENT_ID");
        MyQtActivity.updateQtAdStatus(2);
    }

    /* ----------------------- Rewarded AREA ----------------------- */
    /* ----------------------- Rewarded AREA ----------------------- */
    /* ----------------------- Rewarded AREA ----------------------- */

    public static void createRewarded()
    {
        // Created lazily by the first requestFyberRewarded call; registering the listener also
        // sends the first request.
        Log.d("MyApp", "createRewarded -> Fyber Rewarded");
        Rewarded.setRewardedListener(fyberRewardedAdListener = new RewardedListener() {
            @Override
            public void onRequestStart(String placementId, String uuid)
            {
                Log.d("MyApp", String.format("onRequestStart (%s,%s)-> Fyber Rewarded",placementId, uuid));
            }
            @Override
            public void onAvailable(String placementId)
            {
                Log.d("MyApp", "onAvailable -> Fyber Rewarded");
                mRewardedAdRetries = 0;  // Successfull load resets the retries count
                wasFyberRewardedReceived = true;
                MyQtActivity.updateQtAdStatus(3);
            }

            @Override
            public void onShow(String placementId, ImpressionData impressionData)
            {
                Log.d("MyApp", "onShow -> Fyber Rewarded");
                m_instance.adRevenuePaid(impressionData);
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData)
            {
                Log.d("MyApp", String.format("onShowFailure (%s) -> Fyber  Rewarded",impressionData.toString()));
                MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                // No new request is made here or in onUnavailable; another request comes only from
                // requestFyberRewarded.
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(3);
            }

            // Called when an ad from the specified placementId becomes unavailable
            @Override
            public void onUnavailable(String placementId)
            {
                Log.d("MyApp", String.format("onUnavailable -> Fyber  Rewarded"));
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(3);
            }

            // Called when the Rewarded ad is clicked
            @Override
            public void onClick(String placementId)
            {
                // Let's work with the UI
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MyApp", "onAdClicked -> Fyber Rewarded");
                        // A click on a rewarded ad marks the app as not having focus.
                        MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                    }
                });

            }

            @Override
            public void onHide(String placementId)
            {
                // Let's work with the UI
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MyApp", "onAdHidden -> Fyber Rewarded");
                        // Once the ad is hidden, focus returns and the ad is marked as used;
                        // nothing is reloaded automatically.
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                        wasFyberRewardedReceived = false;
                        MyQtActivity.updateQtAdStatus(3);
                    }
                });
            }

            // Called when the reward process has been completed
            @Override
            public void onCompletion(String placementId, boolean userRewarded)
            {
                // Let's work with the UI
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MyApp", String.format("onCompletion (%s) -> Fyber  Rewarded",userRewarded));
                        // userRewarded indicates whether the user should be rewarded
                        if(userRewarded) {
                            // The reward is granted on the UI thread, and only when the SDK
                            // reports userRewarded as true.
                            MyQtActivity.setAdRewardedCompleted();
                        }
                    }
                });
            }
        });
        MyFyber.loadRewarded();
    }

    /**
     * Sends the request and then marks no rewarded ad as received, reporting status 3.
     */
    public static void loadRewarded() {
        Rewarded.request("");
        wasFyberRewardedReceived = false;
        MyQtActivity.updateQtAdStatus(3);
    }

    /**
     * The first call registers the listener, which also requests an ad; later calls only request.
     */
    public static void requestFyberRewarded() {

        Log.d("MyApp", "requestFyberRewarded -> Fyber Rewarded");

        if(fyberRewardedAdListener==null){
            MyFyber.createRewarded();
        }else{
            MyFyber.loadRewarded();
        }
    }

    /**
     * Shows a rewarded ad only when one is available, clearing appHasFocus first. Unlike the
     * interstitial path, it has no fallback that initializes the SDK.
     */
    public static void showFyberRewarded()
    {
        Log.d("MyApp", "showFyberRewarded");

        // Check if the Rewarded ad is available.
        if (Rewarded.isAvailable("")) {
            MyQtActivity.setAppProperty_Bool("appHasFocus", false);
            Rewarded.show("", MyQtActivity.m_instance);
        }else{
            Log.d("MyApp", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
        }
    }

    /**
     * Both permission calls just forward to setConsent, true here and false below.
     */
    public static void requestPersonalizedAdsPermission()
    {
        setConsent(true);
    }

    public static void revokePersonalizedAdsPermission()
    {
        setConsent(false);
    }
}
