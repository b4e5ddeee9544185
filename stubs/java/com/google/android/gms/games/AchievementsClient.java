/* Stand-in for Play Games Services v2's AchievementsClient (the SDK is served by no registry):
   unlocked achievements are kept in PlayGames and the UI is a plain Intent naming what it shows. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.answer("getAchievementsIntent", true, new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public void unlock(String id) {
        PlayGames.unlock(id);
    }
}
