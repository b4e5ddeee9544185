/*
 * Stand-in for Qt 5's QtActivity, the activity that hosts the Qt engine (not served by any registry).
 * It is a plain Activity: the engine itself is not rebuilt.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.view.KeyEvent;

public class QtActivity extends Activity
{
    // Qt 5 hands keys it does not take to Activity's own handling through this
    public boolean super_onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
}
