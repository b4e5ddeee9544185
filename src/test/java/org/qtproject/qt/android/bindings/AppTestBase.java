/*
 * Gives every Robolectric test of the app a freshly launched MyQtActivity. Before each test it
 * puts back every static field of the app's classes to the value read the first time, empties the
 * recorded native calls, then launches through QtHost. A final field cannot be reassigned, so for
 * a collection or map its contents are copied on the first run and later written back into the
 * same object. The helpers drive the main looper and read the recorded native calls and
 * Robolectric's log, which the subclasses assert on.
 */
package org.qtproject.qt.android.bindings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import qthost.QtHost;
import qthost.QtNatives;

// Each test starts the app anew, as the Qt host does, with the static state of the app and stand-ins as first loaded
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Maps each field to the value it held when it was first read. It stays null until
     * restoreStatics first runs, which is how that first run is recognised.
     */
    private static Map<Field, Object> initial;
    /**
     * Copies of the elements of each collection or map field, taken on the first run, because the
     * object in the field is itself cleared and refilled later.
     */
    private static final Map<Field, Object> contents = new HashMap<>();

    protected MyQtActivity activity;

    @Before
    public void launchApp() throws Exception {
        // Clearing comes after the restore and before the launch, so the list starts with the
        // launch's own native calls.
        restoreStatics();
        QtNatives.calls.clear();
        activity = QtHost.launch();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        // Moves the looper clock forward, so a test can cross a delay such as 60 000 ms without
        // waiting in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static List<String> calls() {
        return QtNatives.calls;
    }

    protected static void assertCalled(String call) {
        assertTrue(call + " not in " + calls(), calls().contains(call));
    }

    protected static long logged(String tag, String text) {
        // Matches by substring, so the same text logged twice under the tag counts 2.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    @SuppressWarnings("unchecked")
    private static void restoreStatics() throws Exception {
        // The first call only records the fields as they are, since nothing has changed yet.
        if (initial == null) {
            initial = new HashMap<>();
            for (Field field : staticFields()) {
                Object value = field.get(null);
                initial.put(field, value);
                if (value instanceof Collection) {
                    contents.put(field, new ArrayList<>((Collection<?>) value));
                } else if (value instanceof Map) {
                    contents.put(field, new HashMap<>((Map<?, ?>) value));
                }
            }
            return;
        }
        for (Map.Entry<Field, Object> entry : initial.entrySet()) {
            Field field = entry.getKey();
            Object value = entry.getValue();
            // Final fields keep their object and only its contents are put back below. For
            // example, a list that was [a] and grew to [a, b] during a test is [a] again.
            if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, value);
            }
            if (value instanceof Collection) {
                ((Collection<Object>) value).clear();
                ((Collection<Object>) value).addAll((Collection<?>) contents.get(field));
            } else if (value instanceof Map) {
                ((Map<Object, Object>) value).clear();
                ((Map<Object, Object>) value).putAll((Map<?, ?>) contents.get(field));
            }
        }
    }

    // The static fields of every class of the app and its stand-ins (target/classes, where androidx is the lifecycle library)
    private static List<Field> staticFields() throws Exception {
        // Six getParent calls climb from the class file through bindings, android, qt, qtproject
        // and org to the root of the compiled classes, which every class name below is relative
        // to.
        Path root = Paths.get(AppTestBase.class.getResource("/org/qtproject/qt/android/bindings/MyQtActivity.class").toURI())
                .getParent().getParent().getParent().getParent().getParent().getParent();
        List<Field> fields = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class") && !f.startsWith(root.resolve("androidx")))::iterator) {
                // Turns a root-relative path into a class name, so
                // org/qtproject/qt/android/bindings/MyFyber.class becomes
                // org.qtproject.qt.android.bindings.MyFyber.
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                // Passing true initialises each class, so static initialisers have run before the
                // first values are read.
                for (Field field : Class.forName(name, true, AppTestBase.class.getClassLoader()).getDeclaredFields()) {
                    // Synthetic fields and names starting with two underscores are skipped.
                    if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && !field.getName().startsWith("__")) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
        }
        return fields;
    }
}
