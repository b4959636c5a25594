package com.google.example.games.basegameutils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for BaseGameActivity from Google's BaseGameUtils sample (sign-in to Play Games services,
 * not available here): an activity that owns a GameHelper and hears its sign-in results.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
	private GameHelper helper;
	private int requestedClients = GameHelper.CLIENT_GAMES;

	/** Builds the helper and its client from the requested clients. */
	protected void initPlayServices() {
		helper = new GameHelper(requestedClients);
		helper.setup(this);
	}

	protected void setRequestedClients(int clients) {
		requestedClients = clients;
	}

	/** The helper, made on first use as in Google's sample. */
	public GameHelper getGameHelper() {
		if (helper == null) initPlayServices();
		return helper;
	}

	@Override
	protected void onStart() {
		super.onStart();
		getGameHelper().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getGameHelper().onStop();
	}

	public GoogleApiClient getApiClient() {
		return getGameHelper().getApiClient();
	}

	public void beginUserInitiatedSignIn() {
		getGameHelper().beginUserInitiatedSignIn();
	}

	public void signOut() {
		getGameHelper().signOut();
	}

	/** The view that the service's pop-ups attach to. */
	public View getViewForPopups() {
		return getWindow().getDecorView();
	}
}
