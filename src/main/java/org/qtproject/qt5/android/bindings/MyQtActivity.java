/*
 * Extends the Qt activity with static entry points that native Qt code calls. It answers Qt
 * through the native setAppProperty methods and the ad callback methods. Static methods rely on
 * the shared instance set in the constructor, and most of them post their work to the UI thread
 * through it. Ad requests and display go to MyFyber, whose received flags drive updateQtAdStatus:
 * it pushes ad availability to Qt and requests a banner or rewarded ad when needed. The lifecycle
 * overrides show a splash view on creation, pass resume, pause, stop and activity results to the
 * ad, billing and game-services helpers, re-hide the system bars after key presses and end the
 * process on destroy.
 */
package org.qtproject.qt5.android.bindings;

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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import org.qtproject.qt.android.bindings.MyCMP;
import org.qtproject.qt.android.bindings.MyConstants;
import org.qtproject.qt.android.bindings.MyGoogleInApp;
import org.qtproject.qt.android.bindings.MyGooglePlayGameServices;

public class MyQtActivity extends QtActivity {
    /**
     * Set by the constructor to the most recently constructed activity. Static methods dereference
     * it, so they need an activity to exist before they are called.
     */
    public static MyQtActivity m_instance;
    /**
     * Bundle passed to the latest onCreate, kept in a static field so it can be reached without
     * the instance.
     */
    public static Bundle mySavedInstanceState;
    /**
     * Full-size view created in onCreate and added on top of the window root; hide_SplashScreen
     * removes it.
     */
    public static View mySplashView;
    /**
     * Last volume given to setAdVolume, defaulting to half. The UI-thread task reads this field,
     * not its parameter, so two quick calls both apply the later value.
     */
    public static float myVolume = 0.5f;
    /**
     * Native calls into Qt that store a named property; keys written here include InternetOn,
     * checkIC_Pending, adBannerAvailable, adInterstitialAvailable, adRewardedAvailable, insetLeft
     * and insetTop.
     */
    public native static void setAppProperty_Bool (String key, boolean value);
    public native static void setAppProperty_Int (String key, int myInt);
    public native static void setAppProperty_Float (String key, float value);

    // ----- Fyber -----
    public native static void setAdRewardedCompleted ();
    /**
     * Receive each ad's received flag as the string "true" or "false", as sent by
     * updateQtAdStatus.
     */
    public native static void setAdBannerReceived (String value);
    public native static void setAdInterstitialReceived (String value);
    public native static void setAdRewardedReceived (String value);
    public native static void setAdBannerClicked ();

    /**
     * Root ViewGroup of the window that holds the splash view; set in onCreate.
     */
    public static ViewGroup viewGroup;
    /**
     * Last message and title passed to showMessage.
     */
    public static String m_message;
    public static String m_title;

    public static boolean quitAfter = false;
    /**
     * True from requestRewarded until updateQtAdStatus sees a received rewarded ad, so no second
     * rewarded request starts while one is pending.
     */
    public static boolean isRewardedRequestInProgress = false;
    /**
     * Set by the first requestBanner call and never cleared here, so a banner is requested at most
     * once while the process lives.
     */
    public static boolean wasBannerRequested = false;

    /**
     * Publishes this activity as the shared instance; a later activity replaces the earlier one.
     */
    public MyQtActivity () {
        m_instance = this;
    }

    /**
     * Checks the active network on the UI thread. With no active network InternetOn is false;
     * otherwise it is whether that network has the internet capability.
     */
    public static void checkInternetConnection() {
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConnectivityManager connMgr = (ConnectivityManager) m_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    Network net = connMgr.getActiveNetwork();
                    if (net == null)
                        setAppProperty_Bool("InternetOn", false);
                    else {
                        NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(net);
                        boolean hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        setAppProperty_Bool("InternetOn", hasInternet);
                    }
                }
                catch (Throwable e) {
                    // Any exception during the check is reported as being online, not offline.
                    setAppProperty_Bool("InternetOn", true);
                    Log.d("MyApp", "- Failed to checkInternetConnection ", e);
                }
                // Cleared on success and on failure alike, so Qt can tell that a result has
                // arrived.
                setAppProperty_Bool("checkIC_Pending", false);
            }
        });
    }

    /**
     * Creates the MyFyber instance once; later calls do nothing.
     */
    public static void initAds () {
        if (MyFyber.m_instance == null) {
            MyFyber.m_instance = new MyFyber();
        }
    }

    /**
     * Passes the grant to MyFyber. With consent checking enabled in MyConstants, it asks MyCMP for
     * consent only if consent was not already given.
     */
    public static void requestPersonalizedAdsPermission () {
        MyFyber.requestPersonalizedAdsPermission();
        if (MyConstants.DO_CHECK_FOR_CONSENT) {
            if (!MyCMP.doInitAds_ConsentGiven) {
                MyCMP.getConsent();
            }
        }
    }

    /**
     * Revokes in MyFyber. With consent checking on, it also revokes in MyCMP and clears the given
     * flag, so a later request asks again.
     */
    public static void revokePersonalizedAdsPermission () {
        MyFyber.revokePersonalizedAdsPermission();
        if (MyConstants.DO_CHECK_FOR_CONSENT) {
            MyCMP.revokeConsent();
            MyCMP.doInitAds_ConsentGiven = false;
        }
    }

    /**
     * target picks which availability property is set: 0 sets all three, 1 the banner, 2 the
     * interstitial, 3 the rewarded ad, and any other value none. The received callbacks and
     * follow-up requests run whatever target is. For example, target 2 writes only
     * adInterstitialAvailable but still reports all three received strings.
     */
    public static void updateQtAdStatus (int target) {
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MyFyber.m_instance != null) {
                    if (m_instance != null) {
                        if (target == 0 || target == 1)  setAppProperty_Bool("adBannerAvailable", MyFyber.wasFyberBannerReceived);
                        if (target == 0 || target == 2)  setAppProperty_Bool("adInterstitialAvailable", MyFyber.wasFyberInterstitialReceived);
                        if (target == 0 || target == 3)  setAppProperty_Bool("adRewardedAvailable", MyFyber.wasFyberRewardedReceived);

                        setAdBannerReceived (MyFyber.wasFyberBannerReceived ? "true" : "false");
                        setAdInterstitialReceived (MyFyber.wasFyberInterstitialReceived ? "true" : "false");
                        setAdRewardedReceived (MyFyber.wasFyberRewardedReceived ? "true" : "false");
                        // The banner is requested only the first time; after that
                        // wasBannerRequested stays true.
                        if (!wasBannerRequested) requestBanner();
                        // The pending flag is cleared once a rewarded ad has arrived. Another one
                        // is requested only when none is loaded and none is pending, so repeated
                        // status updates do not stack requests.
                        if (MyFyber.wasFyberRewardedReceived) isRewardedRequestInProgress = false;
                        if (!MyFyber.wasFyberRewardedReceived && !isRewardedRequestInProgress) requestRewarded();
                    }
                }
            }
        });
    }

    /**
     * Stores the volume, then applies it to MyFyber on the UI thread.
     */
    public static void setAdVolume (final float myVolume) {
        MyQtActivity.myVolume = myVolume;
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyFyber.setFyberAdVolume (MyQtActivity.myVolume);
            }
        });
    }

    /**
     * The flag is set even when it is already true, so only the first call reaches MyFyber.
     */
    public static void requestBanner () {
        if (wasBannerRequested == false) {
            MyFyber.requestFyberBanner();
        }
        wasBannerRequested = true;
    }

    /**
     * Shows an interstitial only when MyFyber reports one received; otherwise it does nothing and
     * requests none.
     */
    public static void showInterstitial () {
        if (MyFyber.wasFyberInterstitialReceived) {
            MyFyber.showFyberInterstitial();
        }
    }

    /**
     * Marks a request as pending before asking MyFyber; does nothing if a rewarded ad is already
     * loaded.
     */
    public static void requestRewarded () {
        if (MyFyber.wasFyberRewardedReceived == false) {
            isRewardedRequestInProgress = true;
            MyFyber.requestFyberRewarded();
        }
    }

    public static void showRewarded () {
        if (MyFyber.wasFyberRewardedReceived == true) {
            MyFyber.showFyberRewarded();
        }
    }

    public static void showBannerAd (final boolean doShow, final float posX, final float posY, final float width, final float height) {
        MyFyber.showFyberBannerAd (doShow, posX, posY, width, height);
    }

    /**
     * Stores the text, then builds and shows a light-themed dialog on the UI thread. Closing it
     * with OK or by cancelling both re-hide the system bars.
     */
    public static void showMessage (String title, String message) {
        m_message = message;
        m_title = title;
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog Pup = new AlertDialog.Builder(m_instance, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            hideSystemUi();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            hideSystemUi();
                        }
                    })
                    .create();
                Pup.show();
            }
        });
    }

    /**
     * Requests immersive sticky mode, which hides the navigation bar and lays content out behind
     * it. This runs on the UI thread because it touches the decor view. The KitKat check guards
     * the immersive flag, which that release introduced.
     */
    public static void hideSystemUi () {
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (m_instance != null)
                        m_instance.getWindow().getDecorView()
                            .setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigation
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * Waits 300 ms with a timer, then removes the splash view from its parent and makes it
     * invisible. onTick is empty, so the 200 ms interval has no effect.
     */
    public static void hide_SplashScreen () {
        Log.d("MyApp", "............................ hide_SplashScreen");
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CountDownTimer(300, 200) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        m_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewGroup.removeView(mySplashView);
                                mySplashView.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }.start();
            }
        });
    }

    /**
     * Estimates the screen diagonal in inches from pixel counts divided by the density of each
     * axis; 6.8 inches or more counts as a tablet. Example: 1200x1920 px at 240 dpi gives 5 by 8
     * inches, a diagonal of about 9.43, so the result is true. Any failure returns false.
     */
    public static boolean isTablet() {
        boolean isX = false;
        try {
            DisplayMetrics dm = m_instance.getResources().getDisplayMetrics();
            float x = dm.widthPixels / dm.xdpi;
            float y = dm.heightPixels / dm.ydpi;
            double screenSize = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            Log.d("MyApp", "{ screenSize:" + screenSize + " }");
            if (screenSize >= 6.8) {
                isX = true;
            }
        }
        catch (Throwable e) {
            Log.d("MyApp", "- Failed to compute screen size ", e);
        }
        return isX;
    }

    /**
     * Sends the left and top insets to Qt as insetLeft and insetTop. Below Android P both stay 0.
     * On P and Q the cutout's safe insets are used. From R on, window metrics give the
     * navigation-bar and cutout insets combined, ignoring visibility, so hidden bars still count.
     */
    public static void computeInsets () {
        WindowManager wm = m_instance.getWindowManager();
        int insetLeft = 0;
        int insetTop = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                try {
                    DisplayCutout dcutout = wm.getDefaultDisplay().getCutout();
                    if (dcutout != null) {
                        // A cutout with no bounding rectangles, or an exception, leaves both
                        // insets at 0.
                        if (dcutout.getBoundingRects().size() > 0) {
                            insetLeft = dcutout.getSafeInsetLeft();
                            insetTop = dcutout.getSafeInsetTop();
                        }
                    }
                }
                catch (Throwable e) {
                    Log.d("MyApp", "- Failed to getCutout");
                }

            }
            else {

                android.view.Display display = m_instance.getDisplay();
                WindowMetrics metrics = wm.getCurrentWindowMetrics();
                Insets dcutout = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                insetLeft = dcutout.left;
                insetTop = dcutout.top;
            }
        }
        setAppProperty_Int("insetLeft", insetLeft);
        setAppProperty_Int("insetTop", insetTop);
    }

    /**
     * Whatever key is pressed, hideSystemUi is scheduled one second later. For the keys listed,
     * handling goes to super_onKeyDown, as defined in QtActivity.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean b = true;
        // Volume, mute and zoom keys bypass Qt's own key handling
        if (event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_MUTE && event.getKeyCode() != KeyEvent.KEYCODE_ZOOM_IN && event.getKeyCode() != KeyEvent.KEYCODE_ZOOM_OUT) {
            b = super.onKeyDown(keyCode, event);
        }
        else {
            b = super.super_onKeyDown(keyCode, event);
        }
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only onFinish does anything: it runs after 1000 ms, and the 750 ms tick interval
                // has no effect.
                new CountDownTimer(1000, 750) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        hideSystemUi();
                    }
                }.start();
            }
        });
        return b;
    }

    /**
     * Adds the keep-screen-on window flag when MyConstants requires it. This runs on every view
     * creation, and adding a flag that is already set changes nothing.
     */
    @Override
    public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
        final View view = super.onCreateView(name, context, attrs);
        if (MyConstants.DO_REQUIRE_KEEP_SCREEN_ON) {
            m_instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return view;
    }

    /**
     * Passes the result to MyGooglePlayGameServices only when its instance exists, and also to the
     * superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("MyApp", "............................ ActivityResult");
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MyGooglePlayGameServices.m_instance != null) MyGooglePlayGameServices.onActivityResult(requestCode, resultCode, data);
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saves the state, then places a full-size splash view over the window root. Its drawable
        // comes from the activity's meta-data, under the portrait or landscape key chosen by
        // MyFyber.isPortrait(). Exceptions are only logged.
        super.onCreate(savedInstanceState);
        Log.d("MyApp", "............................ onCreate");
        mySavedInstanceState = savedInstanceState;
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    int resid = 0;
                    ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                    Bundle bundle = activityInfo.metaData;
                    String bundleKey = MyFyber.isPortrait() ? "android.app.splash_screen_drawable_portrait" : "android.app.splash_screen_drawable_landscape";
                    // getInt returns 0 for a missing key, and a resource id of 0 leaves the view
                    // with no background.
                    resid = bundle.getInt(bundleKey);

                    mySplashView = new View(m_instance);
                    View myDecorView = m_instance.getWindow().getDecorView();
                    View rootView = myDecorView.getRootView();
                    if (rootView instanceof ViewGroup) {
                        viewGroup = (ViewGroup) rootView;
                        mySplashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // Added last to the root, so it is drawn above the existing content.
                        viewGroup.addView(mySplashView);
                        mySplashView.setBackgroundResource(resid);
                    }

                }
                catch (Exception e) {
                    Log.d("MyApp", "............................ Settings splashscreen FAILED ");
                }


            }
        });
    }

    /**
     * When MyGoogleInApp was created, refreshes its billing data source and resumes it; MyFyber is
     * resumed in either case.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("MyApp", "............................ Resume");
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MyGoogleInApp.m_instance != null) {
                    MyGoogleInApp.refreshBillingDataSource();
                    MyGoogleInApp.billingDataSource.resume();
                }
                MyFyber.onResume();
            }
        });
    }

    @Override
    public void onPause() {
        Log.d("MyApp", "............................ Pause");
        super.onPause();
        MyFyber.onPause ();
    }

    @Override
    public void onStop() {
        Log.d("MyApp", "............................ Stop");
        super.onStop();
        MyFyber.onStop ();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("MyApp", "............................ OnSaveInstanceState");
    }

    @Override
    public void onDestroy() {
        Log.d("MyApp", "............................ Destroy " + Build.VERSION.SDK_INT);

        // Game services and MyFyber are told only when their instances exist, before the process
        // is killed.
        if (MyGooglePlayGameServices.m_instance != null) MyGooglePlayGameServices.onStop ();
        if (MyFyber.m_instance != null) MyFyber.aboutToQuit ();

        // Terminate the whole process once the activity goes away
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("MyApp", "MyQtActivity.onDestroy() - DONE ");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        super.onDestroy();
    }

};
