package com.google.example.games.basegameutils;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for GameHelper from Google's BaseGameUtils sample (sign-in to Play Games services, not
 * available here). Signing in connects the client; the result reaches the listener on the main
 * thread. On start it signs in again if the player was signed in (the client is disconnected on
 * stop) or an automatic attempt is left; otherwise it reports a failed sign-in at once.
 */
public class GameHelper {
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private GameHelperListener listener;
	private GoogleApiClient client;
	private int autoSignInsLeft = 3;
	private boolean signedIn;

	/**
	 * clients: the sample's flags (1 games, 8 saved games). This stand-in's client always reaches
	 * saved games, so the flags change nothing.
	 */
	public GameHelper(int clients) {
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		client = new GoogleApiClient();
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public void setMaxAutoSignInAttempts(int max) {
		autoSignInsLeft = max;
	}

	public void onStart() {
		if (signedIn || autoSignInsLeft > 0) {
			if (!signedIn) autoSignInsLeft--;
			beginUserInitiatedSignIn();
		} else {
			listener.onSignInFailed();
		}
	}

	public void onStop() {
		client.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		client.connect();
		signedIn = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Nothing is reported if the client did not connect, unlike the sample's helper,
				// which calls onSignInFailed.
				if (client.isConnected()) listener.onSignInSucceeded();
			}
		});
	}

	public void signOut() {
		signedIn = false;
		client.disconnect();
	}
}
