/*
 * Stand-in for the Qt host (the engine and the game's C++ side, not in this repository): it launches
 * the app under Robolectric as a device would, then calls the bindings' static methods from typed
 * commands, one a line on standard input, as Qt's C++ does through JNI. See the README for the commands.
 */
package qthost;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.qtproject.qt.android.bindings.MyFyber;
import org.qtproject.qt.android.bindings.MyQtActivity;
import org.qtproject.qt.android.bindings.MySplashScreenActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QtHost {
    private static final String BINDINGS = "org.qtproject.qt.android.bindings.";
    private static final String[] TAGS = {"MyApp", "FairBid", "PlayBilling", "FirebaseAnalytics", "PlayGames"};

    public static ActivityController<MyQtActivity> app;
    private static int dialogsSeen = 0;
    private static String screenShown = null;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(QtHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("error: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The app's and the stand-ins' log lines, as they happen
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                for (String tag : TAGS) {
                    if (line.startsWith("/" + tag, 1)) {
                        super.println(line);
                        return;
                    }
                }
            }
        };
        launch();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!ShadowProcess.wasKilled(Process.myPid()) && (line = in.readLine()) != null) {
            try {
                command(tokens(line));
            } catch (Exception e) {
                System.out.println("error: " + (e instanceof IllegalArgumentException ? e.getMessage() : e));
            }
            report();
        }
    }

    // Launches the app as a device does: the launcher's activity, drawn once, starts MyQtActivity
    public static MyQtActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MySplashScreenActivity.class);
        MySplashScreenActivity splash = Robolectric.buildActivity(MySplashScreenActivity.class, launcher).setup().get();
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(getMainLooper()).runToEndOfTasks();
        IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        print(started);
        app = Robolectric.buildActivity(MyQtActivity.class, started.intent).setup();
        // The device's part that Robolectric leaves out: an activity context with a display, a network with internet
        Context context = app.get().getBaseContext();
        ReflectionHelpers.setField(context, "mContextType", ReflectionHelpers.getStaticField(context.getClass(), "CONTEXT_TYPE_ACTIVITY"));
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        return app.get();
    }

    static void command(List<String> words) throws ReflectiveOperationException {
        if (words.isEmpty()) {
            return;
        }
        switch (words.get(0)) {
            case "wait":
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(argument(words))));
                break;
            case "dialog":
                press(argument(words));
                break;
            case "key":
                app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(argument(words))));
                break;
            case "pause":
                app.pause();
                break;
            case "resume":
                app.resume();
                break;
            case "destroy":
                app.destroy();
                break;
            default:
                call(words);
        }
        shadowOf(getMainLooper()).idle();
    }

    private static String argument(List<String> words) {
        if (words.size() != 2) {
            throw new IllegalArgumentException(words.get(0) + " takes one argument");
        }
        return words.get(1);
    }

    // Presses "positive", "negative" or "neutral" on the dialog on screen
    public static void press(String which) {
        int index = List.of("positive", "negative", "neutral").indexOf(which);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button button = (index < 0 || dialog == null || !dialog.isShowing()) ? null : dialog.getButton(AlertDialog.BUTTON_POSITIVE - index);
        if (button == null || button.getVisibility() != View.VISIBLE) {
            throw new IllegalArgumentException("no " + which + " button on screen");
        }
        button.performClick();
        shadowOf(getMainLooper()).idle();
    }

    // Class.method arg ...: calls that public static method of the bindings, as Qt's C++ does
    static void call(List<String> words) throws ReflectiveOperationException {
        // Unlike JNI, where Qt's C++ looks up a static method by its exact signature, this lookup
        // goes by name and argument count only; with two overloads of the same count, the last one
        // returned by getMethods is taken.
        String[] name = words.get(0).split("\\.");
        Class<?> type;
        try {
            type = Class.forName(BINDINGS + name[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no such class or command: " + words.get(0));
        }
        List<String> args = words.subList(1, words.size());
        Method method = null;
        boolean named = false;
        for (Method m : type.getMethods()) {
            if (name.length == 2 && m.getName().equals(name[1]) && Modifier.isStatic(m.getModifiers())) {
                named = true;
                method = (m.getParameterCount() == args.size()) ? m : method;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(named ? words.get(0) + " takes another number of arguments" : "no such method: " + words.get(0));
        }
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(method.getParameterTypes()[i], args.get(i));
        }
        try {
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(words.get(0) + " failed: " + e.getCause(), e);
        }
    }

    /**
     * Only String, int, long, float and boolean parameters can be filled from text, and a boolean
     * must be exactly true or false. A JNI call can pass any Java type, so a binding that takes
     * another type fails here with "not a ...".
     */
    private static Object convert(Class<?> type, String value) {
        try {
            if (type == String.class) {
                return value;
            } else if (type == int.class) {
                return Integer.valueOf(value);
            } else if (type == long.class) {
                return Long.valueOf(value);
            } else if (type == float.class) {
                return Float.valueOf(value);
            } else if (type == boolean.class && (value.equals("true") || value.equals("false"))) {
                return Boolean.valueOf(value);
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new IllegalArgumentException("not a " + type.getSimpleName() + ": " + value);
    }

    // Words split at spaces; double quotes keep spaces together, "" is an empty string
    static List<String> tokens(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }

    static String quote(String word) {
        return (word.isEmpty() || word.matches(".*\\s.*")) ? "\"" + word + "\"" : word;
    }

    // Prints the dialogs shown and the activities started since the last command, the screen when it changed, and the process's end
    private static void report() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < shown.size(); dialogsSeen++) {
            if (shown.get(dialogsSeen) instanceof AlertDialog) {
                ShadowAlertDialog dialog = shadowOf((AlertDialog) shown.get(dialogsSeen));
                System.out.println("Dialog shown: " + dialog.getTitle() + " | " + dialog.getMessage());
            }
        }
        IntentForResult started;
        while ((started = shadowOf(app.get()).getNextStartedActivityForResult()) != null) {
            print(started);
        }
        String screen = screen();
        if (!screen.equals(screenShown)) {
            System.out.println(screenShown = screen);
        }
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("Process ended");
        }
    }

    // What MyQtActivity's window shows: Robolectric draws nothing, so this line stands for the device's screen
    private static String screen() {
        View decor = app.get().getWindow().getDecorView();
        StringBuilder line = new StringBuilder("Screen: system UI 0x" + Integer.toHexString(decor.getSystemUiVisibility()));
        if ((app.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
            line.append(", keep screen on");
        }
        if (decor.getBackground() instanceof GradientDrawable background) {
            line.append(String.format(", background #%08x", background.getColor().getDefaultColor()));
        }
        View banner = MyFyber.bannerView;
        if (banner != null) {
            int[] at = new int[2];
            banner.getLocationOnScreen(at);
            line.append(banner.isShown() ? ", banner " + banner.getWidth() + "x" + banner.getHeight() + " at " + at[0] + "," + at[1] : ", banner hidden");
        }
        return line.toString();
    }

    private static void print(IntentForResult started) {
        Intent intent = started.intent;
        System.out.println("Activity started: " + (intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getAction())
                + " request " + started.requestCode + " flags 0x" + Integer.toHexString(intent.getFlags()) + " extras " + intent.getExtras());
    }
}
