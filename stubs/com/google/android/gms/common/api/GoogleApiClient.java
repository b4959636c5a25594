package com.google.android.gms.common.api;

import com.google.android.gms.games.Games;

/**
 * Stand-in for Google Play Games services (not available here): the connection to the service.
 * Building a new client re-seeds the in-memory server from the game's console data, so each
 * activity launch starts afresh.
 */
public class GoogleApiClient {
	private volatile boolean connected;

	public GoogleApiClient() {
		Games.reset();
	}

	/**
	 * Connects at once, with no connection callbacks.
	 */
	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
