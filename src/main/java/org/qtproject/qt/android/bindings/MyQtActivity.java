/*
 * Bridges the native game layer and Android. Static methods called from native code do platform
 * work: connectivity, insets, system bars, dialogs, ad requests through MyFyber and consent
 * through MyCMP. They push results back through the native setAppProperty_* and setAd* callbacks.
 * Every static method goes through the static m_instance, which the constructor sets, so none may
 * run before the activity exists. Lifecycle overrides forward pause, resume and stop to MyFyber
 * and billing. A quit is completed in onPause once aboutToQuit has set isAboutToQuit.
 */
package org.qtproject.qt.android.bindings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

public class MyQtActivity extends org.qtproject.qt.android.bindings.QtActivity
{
    /**
     * Set by the constructor and read by every static method; each later instance replaces it.
     */
    public static MyQtActivity m_instance = null;

    /**
     * Holds the Bundle passed to the latest onCreate, which is null on a fresh start.
     */
    public static Bundle mySavedInstanceState;

    public static String m_title;
    public static String m_message;

    /**
     * Bound to the main looper, so the delayed kill posted in onPause runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    public static boolean quitAfter = false;

    /**
     * Last volume passed to setAdVolume; it starts at half volume.
     */
    public static float myVolume = 0.5f;

    /**
     * Set by the first requestBanner call, so later calls, including those from updateQtAdStatus,
     * do not request a banner again.
     */
    public static boolean wasBannerRequested = false;
    /**
     * True from requestRewarded until updateQtAdStatus sees a received rewarded ad; while it is
     * true, updateQtAdStatus starts no further rewarded request.
     */
    public static boolean isRewardedRequestInProgress = false;

    public static ViewGroup viewGroup = null;

    /**
     * Static guard that keeps reportFullyDrawn to a single call per process.
     */
    public static boolean isFullyDrawn = false;

    /**
     * Set by aboutToQuit; onPause reads it to finish the task and kill the process.
     */
    public static boolean isAboutToQuit = false;

    public MyQtActivity() {
        m_instance = this;
    }

    public static void aboutToQuit() {
        isAboutToQuit = true;
        Log.d("MyApp", "............................ aboutToQuit");
        MyFyber.aboutToQuit();
    }

    public static void checkInternetConnection() {
        // The result is not returned; it arrives through the InternetOn property, and
        // checkIC_Pending is set to false afterwards in every case, including failure.
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConnectivityManager connMng = (ConnectivityManager) m_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    Network currentNetwork = connMng.getActiveNetwork();
                    // No active network is reported as offline.
                    if (currentNetwork == null) {
                        setAppProperty_Bool("InternetOn", false);
                    } else {
                        NetworkCapabilities caps = connMng.getNetworkCapabilities(currentNetwork);
                        // Online only if the active network advertises the internet capability.
                        setAppProperty_Bool("InternetOn", caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
                    }
                } catch (Throwable ex) {
                    // Any failure, such as a missing network-state permission or null
                    // capabilities, is reported as online.
                    setAppProperty_Bool("InternetOn", true);
                    Log.d("MyApp", "- Failed to checkInternetConnection ", ex);
                }
                setAppProperty_Bool("checkIC_Pending", false);
            }
        });
    }

    /**
     * Reports the left and top insets in pixels to native code; below API 28 both stay 0.
     */
    public static void computeInsets() {
        int leftInset = 0;
        int topInset = 0;
        WindowManager wm = m_instance.getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // API 28 and 29 use the display cutout's safe insets, and only when the cutout has at
            // least one bounding rect.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                try {
                    DisplayCutout cutout = wm.getDefaultDisplay().getCutout();
                    if ((cutout != null) && (cutout.getBoundingRects().size() > 0)) {
                        leftInset = cutout.getSafeInsetLeft();
                        topInset = cutout.getSafeInsetTop();
                    }
                } catch (Throwable ex) {
                    Log.d("MyApp", "- Failed to getCutout");
                }
            } else {
                m_instance.getDisplay();
                // API 30 and later combine navigation-bar and cutout insets from the current
                // window metrics and count them even while the bars are hidden, so immersive mode
                // does not shrink the values.
                final WindowInsets insets = wm.getCurrentWindowMetrics().getWindowInsets();
                Insets cutouts = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                leftInset = cutouts.left;
                topInset = cutouts.top;
            }
        }
        setAppProperty_Int("insetLeft", leftInset);
        setAppProperty_Int("insetTop", topInset);
    }

    public static void hideAndroidSplashScreen() {
        Log.d("MyApp", "............................ hideAndroidSplashScreen "+Build.VERSION.SDK_INT);
    }

    public static void hideSystemUi() {
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_instance != null) {
                    // These flags let content draw under the bars and hide navigation in sticky
                    // immersive mode; other methods call this again after dialogs and key presses.
                    m_instance.getWindow().getDecorView().setSystemUiVisibility(0
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // set view to sticky immersive
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        });
    }

    /**
     * Creates the MyFyber singleton once; later calls keep the existing one.
     */
    public static void initAds() {
        if (MyFyber.m_instance == null) {
            MyFyber.m_instance = new MyFyber();
        }
    }

    public static boolean isTablet() {
        boolean isT = false;
        try {
            DisplayMetrics dm = m_instance.getResources().getDisplayMetrics();
            // Width and height in inches come from pixels divided by dpi. For example, 1080x1920
            // at 420 dpi gives about 2.57 and 4.57 inches, a diagonal of about 5.25, so the screen
            // is not a tablet. Any failure returns false.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenSize = Math.sqrt(x + y);
            Log.d("MyApp", "{ screenSize:"+screenSize+" }");
            // A diagonal of 6.8 inches or more counts as a tablet.
            isT = (screenSize >= 6.8);
        } catch (Throwable t) {
            Log.d("MyApp", "- Failed to compute screen size ", t);
        }
        return isT;
    }

    public static void reportFullyDrawnFunc() {
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFullyDrawn) {
                    Log.d("MyApp", "............................ reportFullyDrawnFunc");
                    m_instance.reportFullyDrawn();
                    isFullyDrawn = true;
                }
            }
        });
    }

    /**
     * Only the first call reaches MyFyber; the flag is set on every call.
     */
    public static void requestBanner() {
        if (!wasBannerRequested) {
            MyFyber.requestFyberBanner();
        }
        wasBannerRequested = true;
    }

    /**
     * Forwards the grant to MyFyber. When consent checking is enabled and consent has not yet been
     * given, it then asks MyCMP to collect consent.
     */
    public static void requestPersonalizedAdsPermission() {
        MyFyber.requestPersonalizedAdsPermission();
        if (MyConstants.DO_CHECK_FOR_CONSENT) {
            if (!MyCMP.doInitAds_ConsentGiven) {
                MyCMP.getConsent();
            }
        }
    }

    public static void requestRewarded() {
        // Does nothing until initAds has created MyFyber; otherwise it marks a request as in
        // progress before issuing it.
        if (MyFyber.m_instance != null) {
            isRewardedRequestInProgress = true;
            MyFyber.requestFyberRewarded();
        }
    }

    /**
     * Clearing doInitAds_ConsentGiven makes a later requestPersonalizedAdsPermission ask for
     * consent again.
     */
    public static void revokePersonalizedAdsPermission() {
        MyFyber.revokePersonalizedAdsPermission();
        if (MyConstants.DO_CHECK_FOR_CONSENT) {
            MyCMP.revokeConsent();
            MyCMP.doInitAds_ConsentGiven = false;
        }
    }

    /**
     * Implemented in native code; each one notifies the native side of an ad event.
     */
    public static native void setAdBannerClicked();
    public static native void setAdBannerReceived(String tmpStr);
    public static native void setAdInterstitialReceived(String tmpStr);
    public static native void setAdRewardedCompleted();
    public static native void setAdRewardedReceived(String tmpStr);

    public static void setAdVolume(float volume) {
        myVolume = volume;
        MyFyber.setFyberAdVolume(volume);
    }

    /**
     * Native setters that publish a named property value, such as InternetOn, checkIC_Pending,
     * insetLeft, insetTop and the ad availability flags.
     */
    public static native void setAppProperty_Bool(String prop, boolean tmpBool);
    public static native void setAppProperty_Float(String prop, float tmpFloat);
    public static native void setAppProperty_Int(String prop, int tmpInt);

    public static void showBannerAd(boolean onOff, float xx, float yy, float widthh, float heightt) {
        MyFyber.showFyberBannerAd(onOff, xx, yy, widthh, heightt);
    }

    public static void showInterstitial() {
        // Shows an interstitial only after MyFyber has received one; otherwise the call is
        // ignored.
        if (MyFyber.wasFyberInterstitialReceived) {
            MyFyber.showFyberInterstitial();
        }
    }

    public static void showMessage(String title, String message) {
        m_message = message;
        m_title = title;
        // The dialog is built on the UI thread, and both OK and cancel reapply immersive mode once
        // the dialog closes.
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(m_instance, AlertDialog.THEME_HOLO_LIGHT);
                AlertDialog dialog = builder.setTitle(title)
                  .setMessage(message)
                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                          hideSystemUi();
                      }
                  }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                      public void onCancel(DialogInterface dialog) {
                          hideSystemUi();
                      }
                    }).create();
                dialog.show();
              }
        });
    }

    public static void showRewarded() {
        if (MyFyber.m_instance != null) {
            MyFyber.showFyberRewarded();
        }
    }

    /**
     * adType limits only which availability property is refreshed; the three setAd*Received
     * callbacks below are sent every time.
     */
    public static void updateQtAdStatus(final int adType) { // 0=all, 1=banner, 2=interstitial, 3=rewarded
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                if ((MyFyber.m_instance != null) && (m_instance != null)) {
                    if ((adType == 0) || (adType == 1)) {
                        setAppProperty_Bool("adBannerAvailable", MyFyber.wasFyberBannerReceived);
                    }
                    if ((adType == 0) || (adType == 2)) {
                        setAppProperty_Bool("adInterstitialAvailable", MyFyber.wasFyberInterstitialReceived);
                    }
                    if ((adType == 0) || (adType == 3)) {
                        setAppProperty_Bool("adRewardedAvailable", MyFyber.wasFyberRewardedReceived);
                    }
                    // Sent for every adType, as the string true or false.
                    MyQtActivity.setAdBannerReceived(MyFyber.wasFyberBannerReceived ? "true" : "false");
                    MyQtActivity.setAdInterstitialReceived(MyFyber.wasFyberInterstitialReceived ? "true" : "false");
                    MyQtActivity.setAdRewardedReceived(MyFyber.wasFyberRewardedReceived ? "true" : "false");
                    // Each update also keeps ads loading. A banner is requested once. When a
                    // rewarded ad is received, the in-progress flag is cleared. When none is held
                    // and no request is pending, a new one is requested, so a later update that
                    // sees wasFyberRewardedReceived false calls requestRewarded.
                    if (!wasBannerRequested) {
                        requestBanner();
                    }
                    if (MyFyber.wasFyberRewardedReceived) {
                        isRewardedRequestInProgress = false;
                    }
                    if ((!MyFyber.wasFyberRewardedReceived) && (!isRewardedRequestInProgress)) {
                        requestRewarded();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MyApp", "............................ ActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MyApp", "............................ onCreate");
        // After storing the bundle, the window background is set to the splash drawable for the
        // current orientation.
        mySavedInstanceState = savedInstanceState;
        setMyBackgroundTheme();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        // Runs for each inflated view; adding the keep-screen-on flag again has no further effect.
        if (MyConstants.DO_REQUIRE_KEEP_SCREEN_ON) {
            m_instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d("MyApp", "............................ Destroy "+Build.VERSION.SDK_INT);
        // Stops game services and MyFyber if they exist, then kills the process through a
        // UI-thread runnable.
        if (MyGooglePlayGameServices.m_instance != null) {
            MyGooglePlayGameServices.onStop();
        }
        if (MyFyber.m_instance != null) {
            MyFyber.aboutToQuit();
        }
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("MyApp", "MyQtActivity.onDestroy() - DONE ");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After any key, immersive mode is reapplied 1000 ms later when the timer finishes; the
        // 750 ms ticks do nothing. The super result is returned unchanged.
        boolean isBack = super.onKeyDown(keyCode, event);
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                new CountDownTimer(1000, 750) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        hideSystemUi();
                    }
                }.start();
            }
        });
        return isBack;
    }


    @Override
    public void onPause() {
        Log.d("MyApp", "............................ Pause");
        super.onPause();
        MyFyber.onPause();
        // After a requested quit, the task is removed from recents and the process is killed 4000
        // ms later on the main looper.
        if (isAboutToQuit) {
            Log.d("MyApp", "............................ Pause(isAboutToQuit)");
            finishAndRemoveTask();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 4000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MyApp", "............................ Resume");
        // Billing is touched only if MyGoogleInApp exists, and the data source is refreshed before
        // resume is called.
        if (MyGoogleInApp.m_instance != null) {
            MyGoogleInApp.refreshBillingDataSource();
            MyGoogleInApp.billingDataSource.resume();
        }
        MyFyber.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d("MyApp", "............................ OnSaveInstanceState");
    }

    @Override
    public void onStop() {
        Log.d("MyApp", "............................ Stop");
        super.onStop();
        MyFyber.onStop();
    }

    /**
     * Sets the root decor view's background to the splash drawable named in the activity
     * meta-data, with a _portrait or _landscape suffix chosen by MyFyber.isPortrait(). There is no
     * fallback to the unsuffixed key, so an absent key yields resource id 0. Any exception, such
     * as missing meta-data, is printed and the background is left as it was.
     */
    public void setMyBackgroundTheme()
    {
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ActivityInfo info = m_instance.getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                    String tmpStr = "android.app.splash_screen_drawable";
                    if (MyFyber.isPortrait()) {
                        tmpStr = tmpStr+"_portrait";
                    } else {
                        tmpStr = tmpStr+"_landscape";
                    }
                    int myResID = info.metaData.getInt(tmpStr);
                    View localView = m_instance.getWindow().getDecorView().getRootView();
                    if (localView instanceof ViewGroup) {
                        viewGroup = (ViewGroup) localView;
                        viewGroup.setBackgroundResource(myResID);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


}
