/* Stand-in for Play Games Services v2's PlayGames entry point (the SDK is served by no registry): it holds
   the player's sign-in state, unlocked achievements and submitted scores in memory instead of on Google's servers. */
package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PlayGames {
    static final String TAG = "PlayGames";

    // CommonStatusCodes.SIGN_IN_REQUIRED: the answer to calls that need a signed-in player.
    private static final int SIGN_IN_REQUIRED = 4;

    private static boolean signedIn = true;
    private static Integer nextFailure = null;
    private static int signInRequests = 0;
    private static final Set<String> unlockedAchievements = new LinkedHashSet<>();
    private static final Map<String, Long> submittedScores = new LinkedHashMap<>();

    private PlayGames() {
    }

    /**
     * The activity is ignored; the real clients are bound to the activity passed in.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    // For tests.
    public static synchronized void setSignedIn(boolean value) {
        signedIn = value;
        Log.d(TAG, "player " + (value ? "signed in" : "signed out") + " on the device");
    }

    // For tests: the next call that returns a Task fails with an ApiException of this status.
    public static synchronized void failNextCall(int statusCode) {
        nextFailure = statusCode;
    }

    public static synchronized int signInRequests() {
        return signInRequests;
    }

    public static Set<String> unlockedAchievements() {
        return unlockedAchievements;
    }

    public static Map<String, Long> submittedScores() {
        return submittedScores;
    }

    static synchronized AuthenticationResult authentication() {
        return new AuthenticationResult(signedIn);
    }

    static synchronized void askToSignIn() {
        signInRequests++;
        Log.d(TAG, "signIn: the user is asked to sign in");
    }

    // Answers a call returning a Task: a failure set by failNextCall, else SIGN_IN_REQUIRED when the call
    // needs a player and none is signed in, else success with the given result.
    static synchronized <T> Task<T> answer(String call, boolean needsPlayer, T result) {
        Integer status = nextFailure;
        nextFailure = null;
        if (status == null && needsPlayer && !signedIn) {
            status = SIGN_IN_REQUIRED;
        }
        if (status != null) {
            Log.d(TAG, call + " failed with status " + status);
            return new Task<>(null, new ApiException(status));
        }
        Log.d(TAG, call + " -> " + result);
        return new Task<>(result, null);
    }

    static synchronized void unlock(String id) {
        if (playerSignedIn("unlock " + id)) {
            unlockedAchievements.add(id);
        }
    }

    static synchronized void submitScore(String id, long score) {
        if (playerSignedIn("submitScore " + id + " " + score)) {
            // Each id keeps its latest score, even a lower one, unlike real leaderboards, which
            // keep the player's best.
            submittedScores.put(id, score);
        }
    }

    private static boolean playerSignedIn(String call) {
        Log.d(TAG, call + (signedIn ? "" : " ignored: no player signed in"));
        return signedIn;
    }
}
