package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for BaseGameActivity from Google's BaseGameUtils sample (sign-in to Play Games services,
 * not available here): an activity that owns a GameHelper and hears its sign-in results.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
	private GameHelper helper;
	private int requestedClients = GameHelper.CLIENT_GAMES;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPlayServices();
	}

	/** Builds the helper and its client from the requested clients. */
	protected void initPlayServices() {
		helper = new GameHelper(requestedClients);
		helper.setup(this);
	}

	protected void setRequestedClients(int clients) {
		requestedClients = clients;
	}

	public GameHelper getGameHelper() {
		return helper;
	}

	@Override
	protected void onStart() {
		super.onStart();
		helper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		helper.onStop();
	}

	public GoogleApiClient getApiClient() {
		return helper.getApiClient();
	}

	public void beginUserInitiatedSignIn() {
		helper.beginUserInitiatedSignIn();
	}

	public void signOut() {
		helper.signOut();
	}

	/** The view that the service's pop-ups attach to. */
	public View getViewForPopups() {
		return getWindow().getDecorView();
	}
}
