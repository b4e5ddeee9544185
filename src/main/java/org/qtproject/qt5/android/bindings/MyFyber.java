/*
 * Connects a Qt Android activity to the FairBid mediation SDK for interstitial, rewarded and
 * banner ads, and reports each format's readiness back to Qt through
 * MyQtActivity.updateQtAdStatus, using 1 for banner, 2 for interstitial and 3 for rewarded.
 * initAds creates the single instance once consent allows. Its constructor measures the screen,
 * sets consent and mute, starts the SDK, creates the interstitial and, if Qt already asked for
 * one, the banner. State lives in static fields shared by the SDK listeners. Ad work goes through
 * runOnUiThread, which runs the action at once when already on the UI thread and otherwise queues
 * it in call order. showFyberBannerAd stores the banner rectangle, and positionFyberBannerAd
 * reapplies it whenever the banner loads, shows or the layout changes.
 */
package org.qtproject.qt5.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fyber.FairBid;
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

import org.qtproject.qt.android.bindings.MyAnalytics;
import org.qtproject.qt.android.bindings.MyCMP;
import org.qtproject.qt.android.bindings.MyConstants;

public class MyFyber
{

    /**
     * Null until createInterstitial or createRewarded runs its UI-thread block. The show and
     * request methods test these fields to decide whether the listener still has to be created.
     */
    private static InterstitialListener fyberInterstitialListener;
    private static RewardedListener fyberRewardedAdListener;

    /**
     * Set once by initAds. The listeners call m_instance.adRevenuePaid on every impression, so
     * this must be non-null before any ad is shown.
     */
    public static MyFyber m_instance = null;
    /**
     * The container the SDK draws the banner into. It is null until createAdBanner runs and null
     * again after aboutToQuit, and most banner methods return early while it is null.
     */
    public static FrameLayout bannerView = null;
    /**
     * Caps interstitial retries. With 3, the fourth consecutive unavailable callback schedules no
     * further request.
     */
    private static int allowedRetries = 3;

    /**
     * Only used to choose mute: any value below 0.01 mutes ads, anything else unmutes them.
     */
    public static float myVolume = 0.5f;

    /**
     * Readiness flags for Qt. Each is cleared when a request starts and set by onAvailable or
     * onLoad. wasFyberInitialized gates requestFyberBanner.
     */
    public static boolean wasFyberInterstitialReceived = false;
    public static boolean wasFyberRewardedReceived = false;
    public static boolean wasFyberBannerReceived = false;
    public static boolean wasFyberInitialized = false;

    /**
     * Counts consecutive failed loads and is reset to zero on success. The interstitial counter
     * also sets the retry delay.
     */
    private static int mInterstitialAdRetries = 0;
    private static int mRewardedAdRetries = 0;
    private static int mBannerViewRetries = 0;

    /**
     * The window's root view, which the banner is attached to. It is assigned in createAdBanner
     * only when the root is a ViewGroup.
     */
    private static ViewGroup viewGroup;
    /**
     * Last placement requested through showFyberBannerAd. The default is a hidden 320x50 rectangle
     * placed just above and to the left of the origin.
     */
    private static boolean doShowBannerAd = false;
    private static float bannerX = -320;
    private static float bannerY = -50;
    private static float bannerWidth = 320;
    private static float bannerHeight = 50;

    /**
     * Derived by setUpMetrics from the current display.
     */
    public static boolean isDeviceWithRoundedCorners = false;
    public static Display display;
    public static DisplayMetrics outMetrics;
    /**
     * Banner size in pixels, recomputed on every setUpMetrics call, including the calls made
     * through isPortrait.
     */
    public static int finalAdWidth = 320;
    public static int finalAdHeight = 50;

    /**
     * Rendering SDK name taken from the most recent banner impression.
     */
    public static String bannerRenderingSdk = "";

    /**
     * Set by the first onLoad, which attaches the banner to the root view. Later loads take the
     * hide-and-restore path instead. aboutToQuit resets it so a recreated banner is attached
     * again.
     */
    private static boolean wasAdBannerAddedToLayout = false;


    /**
     * When consent checking is on and consent is still missing, asks MyCMP for it and creates
     * nothing. The instance is created only when consent is not required or already given, and
     * never more than once.
     */
    public static void initAds()
    {
        if (MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven)
            MyCMP.getConsent();

        if ((!MyConstants.DO_CHECK_FOR_CONSENT || MyCMP.doInitAds_ConsentGiven) && m_instance==null)
            m_instance = new MyFyber();
    }

    /**
     * Worked example for a 1080x2340 phone: wp is 1080, the aspect ratio is 2.167, so
     * isDeviceWithRoundedCorners becomes true. finalAdWidth is 1080 and finalAdHeight is
     * 1080*0.15625 = 168. On a tablet the height is 1080*0.125 = 135. Each dimension is floored at
     * 320x50. Needs MyQtActivity.m_instance to be non-null.
     */
    public static void setUpMetrics()
    {
        display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();

        outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Uses the shorter side so the result does not depend on the current orientation.
        int wp = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        float apr = ((float)Math.max(outMetrics.widthPixels, outMetrics.heightPixels)*1.0f)/((float)Math.min(outMetrics.widthPixels, outMetrics.heightPixels)*1.0f);
        // True for any screen longer than 16:9, since 1.7777778 is 16/9.
        isDeviceWithRoundedCorners = apr>1.7777778f;

        finalAdWidth = Math.max(320,wp);
        if (MyQtActivity.isTablet())
            finalAdHeight = Math.max(50,(int)(finalAdWidth*1.0f*0.125f));
        else
            finalAdHeight = Math.max(50,(int)(finalAdWidth*1.0f* 0.15625f));
    }

    /**
     * Refreshes the metrics on every call, so as a side effect it also updates outMetrics,
     * finalAdWidth and finalAdHeight. positionFyberBannerAd relies on that side effect.
     */
    public static boolean isPortrait()
    {
        setUpMetrics();
        return outMetrics.heightPixels>outMetrics.widthPixels;
    }

    /**
     * All setup runs inside one UI-thread block, so the constructor can return before the SDK has
     * started. wasFyberInitialized becomes true only at the end of that block.
     */
    public MyFyber()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                setUpMetrics();

                // Called on the UI thread, so setConsent's runOnUiThread runs at once, and consent
                // is applied before the SDK starts below.
                setConsent(true);

                // Only logs which mediated networks did or did not start.
                MediationStartedListener mediationListener = new MediationStartedListener() {
                    @Override
                    public void onNetworkStarted(MediatedNetwork network) {
                        Log.d("MyApp", String.format("onNetworkStarted (%s,%s)",
                                network.getName(),
                                network.getVersion()));
                    }
                    @Override
                    public void onNetworkFailedToStart(MediatedNetwork network,
                                                       String message) {
                        Log.d("MyApp", String.format("onNetworkFailedToStart (%s,%s,%s)",
                                network.getName(),
                                network.getVersion(),
                                message));
                    }
                };

                // Mute is applied before start so the first ads already follow the stored volume.
                if(myVolume<0.01f) {
                    FairBid.Settings.setMuted(true);
                    //when your content is muted
                } else {
                    FairBid.Settings.setMuted(false);
                    //when your content is NOT muted
                }

                // Auto-requesting is disabled. Every ad must therefore be requested explicitly
                // through Interstitial.request, Rewarded.request or Banner.show, which is why the
                // listeners below request again after each hide.
                FairBid.configureForAppId("YOUR_FAIRBID_APP_ID")
                    .enableLogs()
                    .disableAutoRequesting()
                    .withMediationStartedListener(mediationListener)
                    .start(MyQtActivity.m_instance);

                // The interstitial is always prepared. The banner is created here only if Qt asked
                // for it before initialisation; otherwise requestFyberBanner creates it later.
                createInterstitial();

                if (MyQtActivity.wasBannerRequested)
                    createAdBanner();

                // requestFyberBanner checks this flag, so a banner requested before this point is
                // handled by the MyQtActivity.wasBannerRequested branch above.
                wasFyberInitialized = true;
            }
        });
    }

    public static void requestPersonalizedAdsPermission()
    {
        setConsent(true);
    }

    public static void revokePersonalizedAdsPermission()
    {
        setConsent(false);
    }

    /**
     * Applies the same choice to both GDPR and LGPD consent. Any exception is swallowed, so a
     * failed update leaves the previous consent state in place without any log.
     */
    public static void setConsent(boolean allowConsent)
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
            try {
                if (allowConsent)
                {
                    UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
                    UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);
                }
                else
                {
                    UserInfo.setGdprConsent(false, MyQtActivity.m_instance);
                    UserInfo.setLgpdConsent(false, MyQtActivity.m_instance);
                }
            } catch (Throwable e) {}
        }});
    }

    /**
     * Sends one ad_impression event to Firebase Analytics per shown ad, but only when both
     * analytics fields are set. The format comes from the placement type's internal code used as
     * an array index: 0 is BANNER, 1 is INTERSTITIAL and 2 is REWARDED. For example, code 1 logs
     * "INTERSTITIAL". The value sent is the net payout in the impression's currency.
     */
    public void adRevenuePaid(final ImpressionData data) {
        Log.d("MyApp", "adRevenuePaid " + data.toString());
        if (MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("ad_platform", "Fyber_FairBid");
            params.putString("ad_source", data.getDemandSource());
            params.putString("ad_format", new String[]{"BANNER",  "INTERSTITIAL","REWARDED"}[data.getPlacementType().getInternalCode()]);
            params.putString("ad_unit_name", data.getNetworkInstanceId() );
            params.putDouble("value", data.getNetPayout());
            params.putString("currency", data.getCurrency());
            MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", params);
        }
    }

    /**
     * Installs the interstitial listener, then requests the first ad. It is called by the
     * constructor and by showFyberInterstitial when no listener exists yet.
     */
    public static void createInterstitial()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                fyberInterstitialListener = new InterstitialListener() {
                    @Override
                    public void onAvailable(String message) {
                        Log.d("MyApp", "onAvailable -> Fyber Interstitial");
                        mInterstitialAdRetries = 0;
                        wasFyberInterstitialReceived = true;
                        // Status code 2 tells Qt the interstitial state changed. Qt reads the new
                        // state from wasFyberInterstitialReceived.
                        MyQtActivity.updateQtAdStatus(2);
                    }
                    @Override
                    public void onUnavailable(String message) {
                        Log.d("MyApp", String.format("onUnavailable -> Fyber  Interstitial"));
                        wasFyberInterstitialReceived = false;
                        MyQtActivity.updateQtAdStatus(2);
                        // Counts this failure. The counter is only cleared by onAvailable, so the
                        // delays grow across consecutive failures.
                        mInterstitialAdRetries++;

                        // With allowedRetries at 3, failures 1 to 3 schedule a retry and the
                        // fourth stops retrying. A later explicit loadInterstitial can still
                        // request again.
                        if (mInterstitialAdRetries > allowedRetries)
                            return;

                        // The delay grows linearly: 60 s after the first failure, 120 s after the
                        // second, 180 s after the third. The tick interval is the delay minus 5 s
                        // and onTick is empty, so only onFinish matters.
                        new CountDownTimer(mInterstitialAdRetries * 60000, (mInterstitialAdRetries * 60000) - 5000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                loadInterstitial();
                            }

                        }.start();
                    }
                    @Override
                    public void onRequestStart(String message, String requestId) {
                        Log.d("MyApp", String.format("onRequestStart (%s,%s)-> Fyber  Interstitial",
                                message,
                                requestId));
                    }
                    @Override
                    public void onShowFailure(String message, ImpressionData data) {
                        Log.d("MyApp", String.format("onShowFailure (%s) -> Fyber  Interstitial", data.getJsonString() ) );
                        // Gives focus back to Qt, which showFyberInterstitial had taken away, and
                        // requests a replacement ad.
                        MyQtActivity.setAppProperty_Bool("appHasFocus",true);
                        loadInterstitial();
                    }
                    @Override
                    public void onShow(String message, ImpressionData data) {
                        Log.d("MyApp",  "onShow -> Fyber  Interstitial");
                        // Revenue is reported at show time, using the impression data the SDK
                        // passes in.
                        m_instance.adRevenuePaid(data);
                    }
                    @Override
                    public void onClick(String message) {
                        Log.d("MyApp",  "onAdClicked -> Fyber  Interstitial");
                    }
                    @Override
                    public void onHide(String message) {

                        // Because auto-requesting is off, a fresh interstitial is requested after
                        // each dismissal so the next show has an ad ready.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                            Log.d("MyApp", "onHide -> Fyber  Interstitial");
                            MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                            loadInterstitial();
                        }});
                    }
                };
                Interstitial.setInterstitialListener(fyberInterstitialListener);

                loadInterstitial();
            }
        });
    }

    /**
     * Clears the ready flag and notifies Qt when requesting, so Qt sees "not ready" until
     * onAvailable fires.
     */
    public static void loadInterstitial()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                wasFyberInterstitialReceived = false;
                Interstitial.request("317318");
                MyQtActivity.updateQtAdStatus(2);
            }});
    }

    /**
     * With a listener in place, shows the ad only if one is available; otherwise it just logs.
     * Without a listener it runs initialisation and creates the listener, and this call shows
     * nothing, so a later call is needed to display the ad.
     */
    public static void showFyberInterstitial()
    {
        if (fyberInterstitialListener!=null)
        {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d("MyApp", "showFyberInterstitialAd");

                    if (Interstitial.isAvailable("317318"))
                    {
                        // Focus is marked lost before showing. onHide or onShowFailure sets it
                        // back to true.
                        MyQtActivity.setAppProperty_Bool("appHasFocus",false);
                        Interstitial.show("317318",MyQtActivity.m_instance);
                    }
                    else
                    {
                        Log.d("MyApp", "Interstitial ad was not ready to be shown. -> Fyber Interstitial");
                    }
                }});
        }
        else
        {
            if (m_instance == null)
                initAds();
            createInterstitial();
        }
    }

    /**
     * The first call creates the listener, which then loads an ad. Later calls only load a new ad.
     */
    public static void requestFyberRewarded()
    {
        Log.d("MyApp", "requestFyberRewarded -> Fyber Rewarded");

        if (fyberRewardedAdListener == null)
            createRewarded();
        else
            loadRewarded();
    }

    /**
     * Installs the rewarded listener and requests the first ad. Unlike the interstitial, a
     * rewarded ad that is unavailable or dismissed is not requested again here; the next one comes
     * from requestFyberRewarded.
     */
    public static void createRewarded()
    {
        Log.d("MyApp", "createRewarded -> Fyber Rewarded");
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                fyberRewardedAdListener = new RewardedListener() {
                    @Override
                    public void onAvailable(String message) {
                        Log.d("MyApp", "onAvailable -> Fyber Rewarded");
                        mRewardedAdRetries = 0;
                        wasFyberRewardedReceived = true;
                        MyQtActivity.updateQtAdStatus(3);
                    }
                    @Override
                    public void onUnavailable(String message) {
                        Log.d("MyApp", String.format("onUnavailable -> Fyber  Rewarded"));
                        wasFyberRewardedReceived = false;
                        MyQtActivity.updateQtAdStatus(3);
                    }
                    @Override
                    public void onShowFailure(String message, ImpressionData data) {
                        Log.d("MyApp", String.format("onShowFailure (%s) -> Fyber  Rewarded", data.toString()));
                        MyQtActivity.setAppProperty_Bool("appHasFocus",true);
                        // A failed show leaves no usable ad, so Qt is told the rewarded ad is not
                        // ready.
                        wasFyberRewardedReceived = false;
                        MyQtActivity.updateQtAdStatus(3);
                    }
                    @Override
                    public void onShow(String message, ImpressionData data) {
                        Log.d("MyApp", "onShow -> Fyber Rewarded");
                        m_instance.adRevenuePaid(data);
                    }
                    @Override
                    public void onClick(String message) {
                        // A click marks the app as having lost focus.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                            Log.d("MyApp", "onAdClicked -> Fyber Rewarded");
                            MyQtActivity.setAppProperty_Bool("appHasFocus",false);
                        }});
                    }
                    @Override
                    public void onHide(String message) {
                        // After dismissal the ad is used up: the flag is cleared and Qt is
                        // notified with status 3.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                           public void run() {
                           Log.d("MyApp", "onAdHidden -> Fyber Rewarded");
                           MyQtActivity.setAppProperty_Bool("appHasFocus",true);
                           wasFyberRewardedReceived = false;
                           MyQtActivity.updateQtAdStatus(3);
                        }});
                    }
                    @Override
                    public void onRequestStart(String message, String requestId) {
                        Log.d("MyApp", String.format("onRequestStart (%s,%s)-> Fyber Rewarded",
                                message,
                                requestId));
                    }
                    @Override
                    public void onCompletion(String message, boolean userRewarded) {
                        // The reward is granted only when the SDK reports userRewarded as true.
                        // Completing without a reward just logs.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                            Log.d("MyApp", String.format("onCompletion (%s) -> Fyber  Rewarded", userRewarded));
                            if (userRewarded) {
                                MyQtActivity.setAdRewardedCompleted();
                            }
                        }});
                    }

                };
                Rewarded.setRewardedListener(fyberRewardedAdListener);

                loadRewarded();
            }
        });
    }



    /**
     * Requests a rewarded ad, then clears the ready flag and sends status 3, so Qt treats the ad
     * as not ready until onAvailable.
     */
    public static void loadRewarded()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                Rewarded.request("");
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(3);
            }});
    }

    /**
     * Shows only when an ad is available. Otherwise it just logs, and the caller must request
     * again through requestFyberRewarded.
     */
    public static void showFyberRewarded()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("MyApp", "showFyberRewarded");
                if (Rewarded.isAvailable(""))
                {
                    MyQtActivity.setAppProperty_Bool("appHasFocus",false);
                    Rewarded.show("",MyQtActivity.m_instance);
                }
                else
                {
                    Log.d("MyApp", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
                }
            }});
    }

    /**
     * Stores the volume first so that a later constructor call also picks it up, then applies mute
     * on the UI thread. Any failure is logged, not thrown.
     */
    public static void setFyberAdVolume(float _myVolume)
    {
        myVolume = _myVolume;

        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(myVolume<0.01f) {
                        FairBid.Settings.setMuted(true);
                        //when your content is muted
                    } else {
                        FairBid.Settings.setMuted(false);
                        //when your content is NOT muted
                    }
					Log.d("MyApp", "Fyber-> setAppVolume: " + myVolume);
                } catch (Throwable e) {
					Log.d("MyApp", "Fyber-> Failed to setFyberAdVolume ", e);
				}
            }});
    }

    /**
     * Does nothing before the SDK is initialised or while a banner already exists.
     */
    public static void requestFyberBanner()
    {
        if (bannerView==null && wasFyberInitialized)
            createAdBanner();
    }

    /**
     * Builds the banner container, asks the SDK to show the banner into it, installs the banner
     * listener, records the root view and repositions the banner on each layout pass. The
     * container is attached to the root view only when the first banner loads.
     */
    public static void createAdBanner()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                bannerView = new FrameLayout(MyQtActivity.m_instance);
                // With clipping turned off, the ad view inside the container may draw beyond the
                // container's bounds.
                bannerView.setClipChildren(false);
                bannerView.setClipToPadding(false);
                bannerView.setPaddingRelative(0,0,0,0);
                // Descendants can never take focus, so the ad view does not pull focus away from
                // the Qt view.
                bannerView.setDescendantFocusability(FrameLayout.FOCUS_BLOCK_DESCENDANTS);
                // Portrait tablets get a fixed size: the stored rectangle scaled by max(1.1,
                // density/1.75). At density 2.0 the factor is 1.143, giving 365x57. At density 1.5
                // the factor floors at 1.1, giving 352x55. Every other case wraps the ad's
                // content.
                if (isPortrait() && MyQtActivity.isTablet())
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams((int)(bannerWidth*Math.max(1.1f,outMetrics.density/1.75f)), (int)(bannerHeight*Math.max(1.1f,outMetrics.density/1.75f))));
                else
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Adaptive sizing is requested only for portrait tablets, matching the layout
                // choice above.
                Banner.show("317317", new BannerOptions()
                        .placeInContainer(bannerView)
                        .setAdaptive(isPortrait() && MyQtActivity.isTablet()),
                        MyQtActivity.m_instance);

                Banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onLoad(String placementId) {
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {

                            // Qt receives the expected height-to-width ratio. For a 1080x168
                            // banner it is about 0.156.
                            float heightToWidthRatio = (finalAdHeight*1.0f)/(finalAdWidth*1.0f);

                            MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio", heightToWidthRatio);

                            Log.d("MyApp",
                                    String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, Width: %d, Height: %d, H/W:%f}",
                                    outMetrics.widthPixels, outMetrics.heightPixels, outMetrics.density,
                                    finalAdWidth, finalAdHeight,
                                    finalAdWidth, finalAdHeight,
                                    heightToWidthRatio));

                                Log.d("MyApp", "onAdLoaded -> Fyber Banner");
                                mBannerViewRetries = 0;
                                wasFyberBannerReceived = true;
                                MyQtActivity.updateQtAdStatus(1);

                                // On later loads, the current placement is copied before anything
                                // changes, because the hide call below overwrites the static
                                // fields with the off-screen defaults. The banner is hidden after
                                // about 10 ms, and the saved placement is reapplied at about 105
                                // ms and again at about 205 ms.
                                if (wasAdBannerAddedToLayout)
                                {
                                    // Hide the banner briefly, then restore its last placement
                                    final boolean auxSBA = doShowBannerAd;
                                    final float auxBX = bannerX;
                                    final float auxBY = bannerY;
                                    final float auxBW = bannerWidth;
                                    final float auxBH = bannerHeight;

                                    new CountDownTimer(10, 5) {
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        public void onFinish() {
                                            showFyberBannerAd(false,-320,-50,320,50);
                                        }
                                    }.start();
                                    new CountDownTimer(105, 95) {
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        public void onFinish() {
                                            showFyberBannerAd(auxSBA,auxBX,auxBY,auxBW,auxBH);
                                        }
                                    }.start();
                                    new CountDownTimer(205, 195) {
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        public void onFinish() {
                                            showFyberBannerAd(auxSBA,auxBX,auxBY,auxBW,auxBH);
                                        }
                                    }.start();
                                }
                                else
                                {
                                    // On the first load, the container is attached to the root
                                    // view, if one was found. Then the placement Qt stored before
                                    // the ad arrived is applied.
                                    wasAdBannerAddedToLayout = true;

                                    if (viewGroup!=null)
                                        viewGroup.addView(bannerView);

                                    showFyberBannerAd(doShowBannerAd, bannerX, bannerY, bannerWidth, bannerHeight);
                                }
                            }});
                    }

                    @Override
                    public void onError(String s, BannerError error) {
                        // Only clears the flag and notifies Qt; no retry is scheduled from here.
                        wasFyberBannerReceived = false;
                        MyQtActivity.updateQtAdStatus(1);
                        Log.d("MyApp", String.format("onAdDisplayFailed (%s) -> Fyber  Banner", error.getErrorMessage()));
                    }
                    @Override
                    public void onShow(String message, ImpressionData data) {
                        // Records the rendering SDK, reports revenue, and reapplies the placement
                        // now that the ad has been displayed.
                        bannerRenderingSdk = data.getRenderingSdk();
                        Log.d("MyApp", "onAdDisplayed -> Fyber Banner " + data.getRenderingSdk());
                        m_instance.adRevenuePaid(data);
                        positionFyberBannerAd();
                    }
                    @Override
                    public void onClick(String message) {
                        Log.d("MyApp", "onAdClicked -> Fyber Banner");
                    }
                    @Override
                    public void onRequestStart(String message, String requestId) {
                        Log.d("MyApp", String.format("onRequestStart (%s,%s)-> Fyber Banner",
                                message,
                                requestId));
                    }
                });

                // The banner can only be attached when the window's root is a ViewGroup. Otherwise
                // viewGroup keeps its previous value.
                View rootView = MyQtActivity.m_instance.getWindow().getDecorView().getRootView();
                if (rootView instanceof ViewGroup) {
                    viewGroup = (ViewGroup) rootView;
                    // Runs on every global layout pass of the banner's tree, so the scale and
                    // offset are recomputed whenever the ad view is measured again.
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

                // The actual request was Banner.show above. This call only resets the ready flag
                // and sends status 1.
                loadAdBanner();
            }
        });
    }

    public static void loadAdBanner()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // Returns early if aboutToQuit has already destroyed the banner.
                if (bannerView == null)
                    return;

                wasFyberBannerReceived = false;
                MyQtActivity.updateQtAdStatus(1);
            }
        });
    }

    /**
     * Called with the rectangle Qt wants the banner in. When no banner exists yet it returns
     * before storing anything, so the stored placement keeps its previous or default values.
     */
    public static void showFyberBannerAd(final boolean _doShowBannerAd, final float _bannerX, final float _bannerY, final float _bannerWidth, final float _bannerHeight)
    {
        Log.d("MyApp","Fyber - Positioning Ad( " + _bannerX+","+_bannerY + ") - ("+_bannerWidth+","+_bannerHeight+")");

        if (bannerView == null)
            return;

        // The values are stored even when hiding, because onLoad and every layout pass reapply
        // whatever was stored last.
        doShowBannerAd = _doShowBannerAd;
        bannerX = _bannerX;
        bannerY = _bannerY;
        bannerWidth = _bannerWidth;
        bannerHeight = _bannerHeight;

        // Removing and then re-adding the view puts it last among the root's children, so it draws
        // above the others. The two blocks run in order, immediately when already on the UI
        // thread.
        if (doShowBannerAd)
        {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    if (bannerView != null)
                    {
                        if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0)
                            viewGroup.removeView(bannerView);
                    }
                }});

            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    if (bannerView != null)
                    {
                        if (viewGroup != null && viewGroup.indexOfChild(bannerView) < 0)
                            viewGroup.addView(bannerView);

                        positionFyberBannerAd();
                    }
                }});
        }
        else
            positionFyberBannerAd();
    }

    /**
     * Pivots at the top-left corner, so scaling keeps that corner fixed and the translation equals
     * the stored x and y plus a centring offset. The scale is min(1, min(bannerWidth,
     * finalAdWidth)/viewWidth, bannerHeight/viewHeight). Example: a 640x100 rectangle with a
     * measured 1080x168 view gives a scale of 0.593; the scaled width is 640, and y gains (100 -
     * 99.6)/2 = 0.2. Before layout the view size is 0, float division yields infinity, and the
     * scale falls back to 1.
     */
    private static void positionFyberBannerAd()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                if (bannerView!=null){
                    bannerView.setPivotX(0.0f);
                    bannerView.setPivotY(0.0f);
                }

                if (bannerView != null)
                {
                    if (doShowBannerAd)
                    {
                        if (isPortrait() && MyQtActivity.isTablet()) {
                            bannerView.getLayoutParams().width = (int) (bannerWidth * Math.max(1.1f, outMetrics.density / 1.75f));
                            bannerView.getLayoutParams().height = (int) (bannerHeight * Math.max(1.1f, outMetrics.density / 1.75f));
                        }
                        else
                        {
                            bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        // The result is discarded. The call is there to refresh outMetrics and
                        // finalAdWidth before the scale below uses them.
                        isPortrait();

                        float myScale = Math.min(1.0f,
                                Math.min((Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth()),
                                        (bannerHeight / bannerView.getHeight())));


                        Log.d("MyApp", "bannerView.getWidth():" + bannerView.getWidth() + " bannerView.getHeight():" + bannerView.getHeight());
                        Log.d("MyApp", "MyFyber.bannerWidth:" + bannerWidth + " MyFyber.bannerHeight:" + bannerHeight);
                        Log.d("MyApp", "myScale:" + myScale);

                        // Reports the fraction of the stored rectangle the scaled ad fills. In the
                        // example above both values come out at about 1.0.
                        MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", (bannerView.getWidth() * myScale / bannerWidth));
                        MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale",(bannerView.getHeight() * myScale / bannerHeight));


                        bannerView.setScaleX(myScale);
                        bannerView.setScaleY(myScale);

                        // When the scaled ad is smaller than the rectangle, it is centred inside
                        // it. The max with 0 keeps the ad from being shifted left or up.
                        bannerView.setTranslationX(
                                bannerX + Math.max(0.0f, (bannerWidth - bannerView.getWidth() * myScale) / 2.0f)
                        );

                        bannerView.setTranslationY(
                                bannerY + Math.max(0.0f, (bannerHeight - bannerView.getHeight() * myScale) / 2.0f)
                        );

                        bannerView.setVisibility(FrameLayout.VISIBLE);
                        bannerView.invalidate();

                        // Calls show again so the banner reappears after an earlier Banner.hide
                        // from the else branch.
                        Banner.show("317317", new BannerOptions()
                                        .placeInContainer(bannerView)
                                        .setAdaptive(isPortrait() && MyQtActivity.isTablet()),
                                MyQtActivity.m_instance);
                    }
                    else
                    {
                        // Skips the hide when the banner is already invisible, so repeated hide
                        // requests, such as those from layout passes, do not call Banner.hide
                        // again and again.
                        if (bannerView.getVisibility()!=FrameLayout.INVISIBLE) {
                            Banner.hide("317317");
                            bannerView.setVisibility(FrameLayout.INVISIBLE);
                            Log.d("MyApp", "Banner.hide -> Fyber Banner");
                        }
                    }
                }
            }});
    }

    /**
     * Tears the banner down fully. With bannerView null and wasAdBannerAddedToLayout false, a
     * later requestFyberBanner builds a new banner and its first load attaches it again.
     */
    public static void aboutToQuit()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
            if (bannerView != null) {
                bannerView.setVisibility(FrameLayout.INVISIBLE);
                bannerView.invalidate();
                if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0)
                {
                    viewGroup.removeView(bannerView);
                    viewGroup.invalidate();
                }
                Banner.destroy("317317");
                bannerView = null;
                wasAdBannerAddedToLayout = false;
                Log.d("MyApp", "MyFyber.bannerView.destroy() - DONE ");
            }}});
    }

    /**
     * Lifecycle hooks that currently do nothing.
     */
    public static void onStop() {
    }
    public static void onResume() {
    }
    public static void onPause() {
    }

}
