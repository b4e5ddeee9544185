/*
 * Tests MyGooglePlayGameServices against PlayGames, whose sign-in answer each test sets before
 * calling in. It covers signing in at init and through logIn, the achievements and leaderboard
 * screens started for result, and the dialogs shown when the player is signed out or a call fails.
 * It also checks that scores and unlocks are sent only while signed in. Helpers read the next
 * activity started for result from the activity's shadow and the message of the latest alert
 * dialog.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyGooglePlayGameServicesTest extends AppTestBase {
    private IntentForResult started() {
        // Each call takes the next started activity off the shadow's queue, so a second call
        // returns the one after it, or null.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * PlayGames is told to refuse sign-in before init, and idle runs the looper so the sign-in
     * check has finished before the test goes on.
     */
    private static void signedOut() {
        PlayGames.setSignedIn(false);
        MyGooglePlayGameServices.initGooglePlayGameServices();
        idle();
    }

    @Test
    public void initSignsInThePlayerOfTheDevice() {
        MyGooglePlayGameServices.initGooglePlayGameServices();
        idle();
        assertTrue(MyGooglePlayGameServices.isLoggedIn());
    }

    @Test
    public void aSignedOutPlayerStaysOutUntilLogInSignsThemIn() {
        signedOut();
        assertFalse(MyGooglePlayGameServices.isLoggedIn());
        MyGooglePlayGameServices.logIn();
        idle();
        // logIn asks PlayGames once, but the player stays out because sign-in is still refused.
        assertEquals(1, PlayGames.signInRequests());
        assertFalse(MyGooglePlayGameServices.isLoggedIn());

        // With sign-in now allowed, the same logIn call succeeds.
        PlayGames.setSignedIn(true); // the player signs in when asked
        MyGooglePlayGameServices.logIn();
        idle();
        assertTrue(MyGooglePlayGameServices.isLoggedIn());
    }

    @Test
    public void showAchievementsStartsTheAchievementsScreen() {
        MyGooglePlayGameServices.initGooglePlayGameServices();
        idle();
        MyGooglePlayGameServices.showAchievements();
        idle();
        IntentForResult achievements = started();
        // The achievements screen uses request code 9003, the leaderboards 9004, and only 9001
        // counts as a sign-in result below.
        assertEquals(9003, achievements.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
    }

    @Test
    public void showLeaderboardStartsOneOrAllLeaderboards() {
        MyGooglePlayGameServices.initGooglePlayGameServices();
        idle();
        MyGooglePlayGameServices.showLeaderboard("board_1");
        idle();
        IntentForResult one = started();
        assertEquals(9004, one.requestCode);
        assertEquals("board_1", one.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

        // An empty id asks for the list of all leaderboards instead of one board.
        MyGooglePlayGameServices.showLeaderboard("");
        idle();
        IntentForResult all = started();
        assertEquals(9004, all.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", all.intent.getAction());
    }

    @Test
    public void aFailingLeaderboardCallShowsItsStatus() {
        MyGooglePlayGameServices.initGooglePlayGameServices();
        idle();
        // The failure's status code 7 must show in the dialog right after the leaderboards
        // message, as "<message> (status 7). " followed by more text.
        PlayGames.failNextCall(7);
        MyGooglePlayGameServices.showLeaderboard("board_1");
        idle();
        assertNull(started());
        assertTrue(dialogMessage(), dialogMessage().startsWith(activity.getString(R.string.leaderboards_exception) + " (status 7). "));
    }

    @Test
    public void achievementsAndLeaderboardsWhenLoggedOutExplainWhy() {
        signedOut();
        MyGooglePlayGameServices.showAchievements();
        idle();
        // While signed out, each screen gives its own message instead of starting an activity.
        assertEquals(activity.getString(R.string.achievements_exception), dialogMessage());
        MyGooglePlayGameServices.showLeaderboard("board_1");
        idle();
        assertEquals(activity.getString(R.string.leaderboards_exception), dialogMessage());
        assertNull(started());
    }

    @Test
    public void scoresAndAchievementsAreSentOnlyWhenLoggedIn() {
        signedOut();
        MyGooglePlayGameServices.submitScore("board_1", 1500);
        MyGooglePlayGameServices.unLockAchivement("ach_first_win");
        // Nothing reaches PlayGames while signed out; after sign-in the same two calls are
        // recorded.
        assertTrue(PlayGames.submittedScores().isEmpty());
        assertTrue(PlayGames.unlockedAchievements().isEmpty());

        PlayGames.setSignedIn(true);
        MyGooglePlayGameServices.initGooglePlayGameServices();
        idle();
        MyGooglePlayGameServices.submitScore("board_1", 1500);
        MyGooglePlayGameServices.unLockAchivement("ach_first_win");
        assertEquals(Map.of("board_1", 1500L), PlayGames.submittedScores());
        assertEquals(Set.of("ach_first_win"), PlayGames.unlockedAchievements());
    }

    @Test
    public void aSignInResultChecksTheSignInAgain() {
        signedOut();
        PlayGames.setSignedIn(true);
        // A result for request code 9003 leaves the player out even though PlayGames would now
        // sign them in, and only 9001 rechecks the sign-in.
        MyGooglePlayGameServices.onActivityResult(9003, Activity.RESULT_OK, null);
        idle();
        assertFalse(MyGooglePlayGameServices.isLoggedIn());
        MyGooglePlayGameServices.onActivityResult(9001, Activity.RESULT_OK, null);
        idle();
        assertTrue(MyGooglePlayGameServices.isLoggedIn());
    }
}
