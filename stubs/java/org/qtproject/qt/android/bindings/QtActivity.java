/*
 * Stand-in for Qt 6's QtActivity, the activity that hosts the Qt engine (not served by any registry).
 * It is a plain Activity: the engine itself is not rebuilt.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
