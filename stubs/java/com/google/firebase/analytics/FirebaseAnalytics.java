/* Stand-in for Firebase Analytics (the SDK is served by no registry): it keeps and logs the events
   and user properties it is given while collection is enabled instead of sending them anywhere. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps events and user properties in memory behind one shared instance, recording them only while
 * collection is enabled, and hands out read-only copies of them.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance = null;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new LinkedHashMap<>();
    private boolean collectionEnabled = true;

    public static final class Param {
        public static final String SCORE = "score";
        public static final String LEVEL = "level";

        private Param() {
        }
    }

    public static final class Event {
        public static final String POST_SCORE = "post_score";
        public static final String LEVEL_UP = "level_up";

        private Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    /**
     * This stub ignores the context, unlike the real SDK, which uses it to set up analytics for
     * the app.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            Log.d(TAG, "instance created");
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.d(TAG, "logEvent " + name + " dropped: collection disabled");
            return;
        }
        // A copy, so later changes to the caller's bundle do not alter the kept event.
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        events.add(new Pair<>(name, copy));
        Log.d(TAG, "logEvent " + name + " " + copy);
    }

    public synchronized void setUserProperty(String name, String value) {
        if (!collectionEnabled) {
            Log.d(TAG, "setUserProperty " + name + " dropped: collection disabled");
            return;
        }
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        Log.d(TAG, "setUserProperty " + name + " = " + value);
    }

    public synchronized void resetAnalyticsData() {
        events.clear();
        userProperties.clear();
        Log.d(TAG, "resetAnalyticsData: events and user properties cleared");
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    public synchronized List<Pair<String, Bundle>> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(userProperties));
    }
}
