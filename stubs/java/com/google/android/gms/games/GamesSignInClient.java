/* Stand-in for Play Games Services v2's GamesSignInClient (the SDK is served by no registry):
   it answers with the sign-in state kept in PlayGames. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.answer("isAuthenticated", false, PlayGames.authentication());
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.askToSignIn();
        return PlayGames.answer("signIn", false, PlayGames.authentication());
    }
}
