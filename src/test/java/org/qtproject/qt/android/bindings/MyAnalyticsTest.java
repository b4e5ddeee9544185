/*
 * Checks MyAnalytics against the FirebaseAnalytics instance of the launched activity. Each post or
 * spend call should log events with matching names and parameters, and user data should land in
 * the user properties. A reset, disabled collection, or calls made before initAnalytics should
 * leave nothing recorded.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class MyAnalyticsTest extends AppTestBase {
    private FirebaseAnalytics firebase() {
        return FirebaseAnalytics.getInstance(activity);
    }

    private List<String> events() {
        // Writes each event as its name, a space and its parameters sorted by key, so an event
        // without parameters reads as "level_start " with a trailing space.
        return firebase().getEvents().stream().map(event -> event.first + " " + describe(event.second)).collect(Collectors.toList());
    }

    private static String describe(Bundle bundle) {
        return bundle.keySet().stream().sorted().map(key -> key + "=" + bundle.get(key)).collect(Collectors.joining(","));
    }

    @Test
    public void eachCallReachesFirebaseWithItsNamesAndValues() {
        MyAnalytics.initAnalytics();
        MyAnalytics.postEvent("level_start");
        MyAnalytics.postScore(120);
        MyAnalytics.postScoreLevel(300, 2);
        MyAnalytics.spendCurrency("hint", 5, "coins");
        MyAnalytics.setUserData("favourite_mode", "arcade");
        // postScoreLevel(300, 2) is expected to give two events: a post_score with both values,
        // then a level_up with the level alone.
        assertEquals(List.of("level_start ", "post_score score=120", "post_score level=2,score=300", "level_up level=2",
                "spend_virtual_currency item_name=hint,value=5,virtual_currency_name=coins"), events());
        assertEquals(Map.of("favourite_mode", "arcade"), firebase().getUserProperties());

        MyAnalytics.resetAnalyticsData();
        assertTrue(events().isEmpty());
        assertTrue(firebase().getUserProperties().isEmpty());
    }

    @Test
    public void nothingIsKeptWhileCollectionIsDisabled() {
        MyAnalytics.initAnalytics();
        MyAnalytics.setAnalyticsCollectionEnabled(false);
        MyAnalytics.postEvent("level_start");
        assertTrue(events().isEmpty());

        // Re-enabling collection is not enough to keep events here: the event posted before
        // disableDataCollection is gone as well, so the list ends up empty.
        MyAnalytics.setAnalyticsCollectionEnabled(true);
        MyAnalytics.postEvent("level_start");
        MyAnalytics.disableDataCollection();
        MyAnalytics.postEvent("level_end");
        assertTrue(events().isEmpty());
    }

    @Test
    public void callsBeforeInitAnalyticsDoNothing() {
        MyAnalytics.postEvent("level_start");
        MyAnalytics.setUserData("favourite_mode", "arcade");
        assertTrue(events().isEmpty());
        assertTrue(firebase().getUserProperties().isEmpty());
    }
}
