package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Stand-in for Google Play Games services (not available here): player look-ups. getCurrentPlayer is
 * null while not connected.
 */
public interface Players {
	Player getCurrentPlayer(GoogleApiClient client);
	PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId);

	interface LoadPlayersResult extends Result {
		PlayerBuffer getPlayers();
	}
}
