package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/** Stand-in for Google Play Games services (not available here): scores loaded, best first. */
public final class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {
	/**
	 * Built from a plain list in this stub, unlike Play Games services, whose buffer wraps a
	 * DataHolder.
	 */
	public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
		super(scores);
	}
}
