/*
 * Covers MyQtActivity and MySplashScreenActivity as launched by AppTestBase. It checks the splash,
 * the game activity's intent flags and window set-up, the connectivity, inset and tablet checks,
 * and immersive mode with its return after a key press. It also checks message dialogs, the
 * one-time fully drawn report, and how quitting, stopping and destroying end the activity or the
 * process. Outcomes are read from the window, the recorded native calls, the MyApp log, and
 * Robolectric's shadows of the process and the activity.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import qthost.QtHost;

public class MyQtActivityTest extends AppTestBase {
    /**
     * The system UI flags that immersive mode is expected to set, compared as one int.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    private int systemUi() {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    @Test
    public void launchShowsTheSplashThenTheGameActivity() {
        MySplashScreenActivity splash = MySplashScreenActivity.m_instance;
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The colour of the splash drawable resource, which both the splash's image and the game
        // window's background must show.
        int placeholder = ((GradientDrawable) activity.getDrawable(R.drawable.splash)).getColor().getDefaultColor();
        assertEquals(placeholder, ((GradientDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getColor().getDefaultColor());
        assertTrue(splash.isFinishing());
        // The intent from the splash must carry exactly these three flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION,
                activity.getIntent().getFlags());
        assertEquals(placeholder, ((GradientDrawable) activity.getWindow().getDecorView().getBackground()).getColor().getDefaultColor());
        // FLAG_KEEP_SCREEN_ON is tested as a single bit, since the window has other flags set too.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void theSplashStartsTheGameOnceWhateverItDraws() throws Exception {
        MySplashScreenActivity splash = Robolectric.buildActivity(MySplashScreenActivity.class).setup().get();
        ViewTreeObserver frames = splash.getWindow().getDecorView().getViewTreeObserver();
        // Two drawn frames and 40 ms must start the game exactly once: the first lookup finds an
        // activity and the second finds none.
        frames.dispatchOnDraw();
        frames.dispatchOnDraw();
        advance(40);
        assertNotNull(shadowOf(splash).getNextStartedActivityForResult());
        assertNull(shadowOf(splash).getNextStartedActivityForResult());

        // Meta-data without a splash drawable: nothing to draw, the game starts all the same
        PackageManager packages = activity.getPackageManager();
        ActivityInfo info = packages.getActivityInfo(new ComponentName(activity, MySplashScreenActivity.class), PackageManager.GET_META_DATA);
        // Removing the drawable entry and registering the activity again means the next splash is
        // built from meta-data without it.
        info.metaData.remove("android.app.splash_screen_drawable");
        shadowOf(packages).addOrUpdateActivity(info);
        splash = Robolectric.buildActivity(MySplashScreenActivity.class).setup().get();
        advance(40);
        assertEquals(MyQtActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void checkInternetConnectionFollowsTheActiveNetwork() {
        MyQtActivity.checkInternetConnection();
        assertEquals("setAppProperty_Bool InternetOn true", calls().get(0));
        // The result is reported first, then checkIC_Pending is cleared.
        assertEquals("setAppProperty_Bool checkIC_Pending false", calls().get(1));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same call reports InternetOn false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        calls().clear();
        MyQtActivity.checkInternetConnection();
        assertEquals("setAppProperty_Bool InternetOn false", calls().get(0));
    }

    @Test
    public void computeInsetsSendsTheInsets() {
        MyQtActivity.computeInsets();
        assertTrue(calls().get(0).startsWith("setAppProperty_Int insetLeft "));
        assertTrue(calls().get(1).startsWith("setAppProperty_Int insetTop "));
    }

    @Test
    public void aPhoneIsNoTablet() {
        assertFalse(MyQtActivity.isTablet());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void aTenInchScreenIsATablet() {
        assertTrue(MyQtActivity.isTablet());
    }

    @Test
    public void hideSystemUiComesBackOneSecondAfterAKey() {
        MyQtActivity.hideSystemUi();
        assertEquals(IMMERSIVE, systemUi());

        // Clears the flags, then presses a key. At 900 ms the flags are still 0, and at 1000 ms
        // immersive mode is back.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        advance(900);
        assertEquals(0, systemUi());
        advance(100);
        assertEquals(IMMERSIVE, systemUi());
    }

    @Test
    public void showMessageShowsADialogWhoseOkHidesTheSystemUi() {
        MyQtActivity.showMessage("Title", "Some text");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Some text", shadowOf(dialog).getMessage());

        // Pressing OK dismisses the dialog and must put immersive mode back.
        QtHost.press("positive");
        assertFalse(dialog.isShowing());
        assertEquals(IMMERSIVE, systemUi());
    }

    @Test
    public void reportFullyDrawnIsReportedOnce() {
        MyQtActivity.reportFullyDrawnFunc();
        MyQtActivity.reportFullyDrawnFunc();
        // Two calls give only one MyApp log line for reportFullyDrawnFunc.
        assertEquals(1, logged("MyApp", "reportFullyDrawnFunc"));
    }

    @Test
    public void aboutToQuitEndsTheProcessFourSecondsAfterPause() {
        MyQtActivity.aboutToQuit();
        // After aboutToQuit and a pause, the activity is finishing and the process is killed 4000
        // ms later: not at 3900 ms, but at 4000 ms.
        QtHost.app.pause();
        assertTrue(activity.isFinishing());
        advance(3900);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        advance(100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void stopRunsTheActivityStopOnce() {
        List<String> events = new ArrayList<>();
        // A dynamic proxy records the name of every lifecycle callback invoked, returning null
        // since each one is void.
        activity.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                Application.ActivityLifecycleCallbacks.class.getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        QtHost.app.pause().stop();
        // Exactly one pause must be seen, so stopping after a pause must not pause again.
        assertEquals(1, events.stream().filter("onActivityPaused"::equals).count());
        assertTrue(events.toString(), events.contains("onActivityStopped"));
    }

    @Test
    public void destroyEndsTheProcess() {
        // Destroying kills the process at once, without advancing the clock.
        QtHost.app.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
