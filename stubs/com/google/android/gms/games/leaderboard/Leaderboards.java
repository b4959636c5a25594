package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Stand-in for Google Play Games services (not available here): leaderboards (higher is better; the
 * social collection is the signed-in player and friends). submitScore does nothing while not
 * connected.
 */
public interface Leaderboards {
	void submitScore(GoogleApiClient client, String leaderboardId, long score);
	PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection);
	PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults);
	Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId, int timeSpan);

	interface LoadPlayerScoreResult extends Result {
		LeaderboardScore getScore();
	}

	interface LoadScoresResult extends Result {
		LeaderboardScoreBuffer getScores();
	}
}
