/*
 * Signs the player into Google Play Games, opens the achievement and leaderboard screens and
 * submits results to them. initGooglePlayGameServices sets up the SDK and the sign-in client, then
 * checks for an existing sign-in. That result flows through onConnected or onDisconnected, which
 * set the shared isLoggedIn flag on the UI thread. Every achievement and leaderboard call reads
 * the flag first and shows an alert instead when signed out. Task failures while opening a screen
 * go to handleException, which shows the error in a dialog.
 */
package org.qtproject.qt.android.bindings;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class MyGooglePlayGameServices {

	// Request code used to invoke sign in user interactions.
	private static final int RC_SIGN_IN = 9001;
	private static final int RC_UNUSED = 5001;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult reacts only to RC_SIGN_IN.
	 */
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;

	public static MyGooglePlayGameServices m_instance = null;
	public static GamesSignInClient mGamesSignInClient = null;
	/**
	 * Written only inside UI-thread runnables from onConnected and onDisconnected, so it changes
	 * after the sign-in task completes, not when these methods return.
	 */
	public static boolean isLoggedIn = false;

	//==================== Static Methods =================
	public static void initGooglePlayGameServices()
	{
		if (m_instance == null)
			m_instance = new MyGooglePlayGameServices();

		// SDK setup runs on every call, not only the first, because only the instance creation
		// above is guarded.
		PlayGamesSdk.initialize(	
				MyQtActivity.m_instance
			);

		// Create the client used to sign in.
		mGamesSignInClient = PlayGames.getGamesSignInClient(MyQtActivity.m_instance);

		// Check if the user is already signed in.
		mGamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
			// Connected only when the task succeeded and reports authenticated; a failed task and
			// a signed-out result both mark the player disconnected.
			if (task.isSuccessful() && task.getResult().isAuthenticated()) {
				Log.d("MyApp-MyGooglePlayGameServices", "isAuthenticated(): success");

				onConnected();
			} else {
				Log.d("MyApp-MyGooglePlayGameServices", "isAuthenticated(): failure", task.getException());

				onDisconnected(); // = NOT AUTHENTICATED!
			}
		});
	}

	public static boolean isLoggedIn()
	{
		return isLoggedIn;
	}

	/**
	 * If the class was never initialised, this runs the silent check instead of showing the
	 * sign-in flow. Otherwise it starts signIn, and only an authenticated result sets the flag.
	 */
	public static void logIn()
	{
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("MyApp-MyGooglePlayGameServices", "logIn(): connecting");

				// Create the client used to sign in.
				if (m_instance == null)
					MyGooglePlayGameServices.initGooglePlayGameServices();
				else
				{
					try {
						// Only a success listener is attached, so a failed sign-in leaves
						// isLoggedIn unchanged; the catch covers exceptions thrown while starting
						// the task.
						mGamesSignInClient.signIn().addOnSuccessListener(result -> {
							if (result.isAuthenticated())
								onConnected();
						});
					}
					catch(Exception e)
					{
						Log.d("MyApp", "MyGooglePlayGameServices - MAJOR FAILURE to logIn");
					}
				}
			}
		});
	}

	private static void handleException(Exception e, String details) {
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stays 0 unless the exception is an ApiException, in which case its status code
				// is shown.
				int status = 0;

				if (e instanceof ApiException) {
					ApiException apiException = (ApiException) e;

					status = apiException.getStatusCode();
				}

				// Formats the string resource with the caller's detail text, the status code and
				// the exception itself.
				String message = MyQtActivity.m_instance.getString(R.string.status_exception_error, details, status, e);

				new AlertDialog.Builder(MyQtActivity.m_instance)
				.setMessage(message)
				.setNeutralButton(android.R.string.ok, null)
				.show();
			}
		});
	}

	private static void onConnected() {
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("MyApp-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");

				isLoggedIn = true;
			}
		});
	}

	private static void onDisconnected() {
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("MyApp-MyGooglePlayGameServices", "onDisconnected()");

				isLoggedIn = false;
			}
		});
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, including the achievement and leaderboard ones, is ignored.
		if (requestCode == RC_SIGN_IN)
			initGooglePlayGameServices(); // checks the sign-in again
	}

	/**
	 * Only logs; no sign-in state is cleared when the activity stops.
	 */
	public static void onStop() {
		Log.d("MyApp-MyGooglePlayGameServices", "onStop(): disconnecting");
	}

	public static void showAchievements() {
		// The client call runs on the caller's thread, but the screen is started from the UI
		// thread once the intent arrives.
		if (isLoggedIn()) {
			PlayGames.getAchievementsClient(MyQtActivity.m_instance).getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					public void onSuccess(final Intent intent) {
						MyQtActivity.m_instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyQtActivity.m_instance.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
							}
						});
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					public void onFailure(Exception e) {
						handleException(e, MyQtActivity.m_instance.getString(R.string.achievements_exception));
					}
				});

		} else {
			MyQtActivity.m_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(MyQtActivity.m_instance)
						.setMessage(MyQtActivity.m_instance.getString(R.string.achievements_exception))
						.setNeutralButton(android.R.string.ok, null)
						.show();
					}
			});
		}
	}

	public static void showLeaderboard(final String leaderboardId) {
		if (isLoggedIn()) {
			try {
				// An empty id opens the list of all leaderboards. A null id throws here and is
				// caught by the outer catch, which only logs.
				if (leaderboardId.length()>0)
				{
					PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).getLeaderboardIntent(leaderboardId)
						.addOnSuccessListener(new OnSuccessListener<Intent>() {
							public void onSuccess(final Intent intent) {
								MyQtActivity.m_instance.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
										} catch(Exception e) {
											Log.d("MyApp-MyGooglePlayGameServices", "FAILURE - showLeaderboard - onSuccess()");
										}
									}
								});

							}
						})
						.addOnFailureListener(new OnFailureListener() {
							public void onFailure(Exception e) {
								handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
							}
						});
				}
				else
				{
					PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).getAllLeaderboardsIntent()
						.addOnSuccessListener(new OnSuccessListener<Intent>() {
							public void onSuccess(final Intent intent) {
								MyQtActivity.m_instance.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
										} catch(Exception e) {
											Log.d("MyApp-MyGooglePlayGameServices", "FAILURE - showLeaderboard - onSuccess()");
										}
									}
								});
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							public void onFailure(Exception e) {
								handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
							}
						});
				}
			} catch(Exception e) {
				Log.d("MyApp-MyGooglePlayGameServices", "FAILURE - TOP - showLeaderboard - onSuccess()");
			}
		} else {
			MyQtActivity.m_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(MyQtActivity.m_instance)
						.setMessage(MyQtActivity.m_instance.getString(R.string.leaderboards_exception))
						.setNeutralButton(android.R.string.ok, null)
						.show();
					}
			});
		}
	}

	/**
	 * Does nothing when signed out, and no result of the submission is checked.
	 */
	public static void submitScore(final String leaderboardId, final int score) {
		if (isLoggedIn()) {
			PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).submitScore(leaderboardId, score);
		}
	}

	/**
	 * Skipped when signed out; the unlock result is not checked.
	 */
	public static void unLockAchivement(String achievementId) {
		if (isLoggedIn()) {
			PlayGames.getAchievementsClient(MyQtActivity.m_instance).unlock(achievementId);
		}
	}
}
