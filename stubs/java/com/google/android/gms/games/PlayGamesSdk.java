/* Stand-in for Play Games Services v2's PlayGamesSdk (the SDK is served by no registry): there is no
   service to connect to, so initializing only logs it. */
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        Log.d(PlayGames.TAG, "PlayGamesSdk initialized");
    }
}
