/*
 * Shows a splash image as a full-screen stretched ImageView and hands off to MyQtActivity once the
 * first frame is drawn. The image comes from activity meta-data: the portrait key when the display
 * is taller than wide, otherwise the landscape key, falling back to the generic key. If no key
 * exists or anything throws, the handoff happens at once. startMain launches the Qt activity 40 ms
 * later on the main looper and finishes this one, and onDestroy clears the static m_instance.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class MySplashScreenActivity extends Activity
{
    public static MySplashScreenActivity m_instance = null;
    private static final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_instance = this;
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // load splash screen resource
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);

            // For example, 1080x2340 pixels picks the portrait key, while a square display picks
            // landscape.
            String tmp = (outMetrics.heightPixels > outMetrics.widthPixels) ? "android.app.splash_screen_drawable_portrait" : "android.app.splash_screen_drawable_landscape";

            if (!info.metaData.containsKey(tmp)) {
                tmp = "android.app.splash_screen_drawable";
            }

            if (info.metaData.containsKey(tmp)) {
                int resource = info.metaData.getInt(tmp);
                ImageView splashImageDrawable = new ImageView(this);
                splashImageDrawable.setImageDrawable(getResources().getDrawable(resource, getTheme()));
                splashImageDrawable.setScaleType(ImageView.ScaleType.FIT_XY);
                splashImageDrawable.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                setContentView(splashImageDrawable);
                Log.d("MyApp","m_splashScreen created and set!");
                getWindow().getDecorView().getRootView().getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                    // The listener stays registered, so this per-listener flag makes every frame
                    // after the first return at once.
                    private boolean started = false;
                    @Override
                    public void onDraw() {
                        if (started) {
                            return; // the game is started on the first frame only
                        }
                        started = true;
                        Log.d("MyApp","onDraw");
                        m_instance.startMain();
                    }
                });
            } else {
                m_instance.startMain();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MyApp","m_splashScreen NOT created and set!");
            m_instance.startMain();
        }
    }

    public void startMain() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MySplashScreenActivity.this, MyQtActivity.class);
                // The Qt activity opens in a new task with activities above an existing instance
                // cleared and no transition animation; finish() then drops the splash screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        }, 40);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_instance = null;
    }
}
