package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Stand-in for Google Play Games services (not available here): one score on a leaderboard, with its
 * 1-based rank.
 */
public interface LeaderboardScore {
	Player getScoreHolder();
	long getRawScore();
	long getRank();
}
