/* Stand-in for Play Games Services v2's LeaderboardsClient (the SDK is served by no registry):
   submitted scores are kept in PlayGames and the UI is a plain Intent naming what it shows. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    private static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    private static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String id) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, id);
        return PlayGames.answer("getLeaderboardIntent " + id, true, intent);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.answer("getAllLeaderboardsIntent", true, new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }

    public void submitScore(String id, long score) {
        PlayGames.submitScore(id, score);
    }
}
