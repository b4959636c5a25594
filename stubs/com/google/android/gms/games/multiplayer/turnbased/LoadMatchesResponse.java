package com.google.android.gms.games.multiplayer.turnbased;

/**
 * Stand-in for Google Play Games services (not available here): the signed-in player's matches by turn
 * status.
 */
public final class LoadMatchesResponse {
	private final TurnBasedMatchBuffer myTurn, theirTurn, completed;

	public LoadMatchesResponse(TurnBasedMatchBuffer myTurn, TurnBasedMatchBuffer theirTurn, TurnBasedMatchBuffer completed) {
		this.myTurn = myTurn;
		this.theirTurn = theirTurn;
		this.completed = completed;
	}

	public TurnBasedMatchBuffer getMyTurnMatches() {
		return myTurn;
	}

	public TurnBasedMatchBuffer getTheirTurnMatches() {
		return theirTurn;
	}

	public TurnBasedMatchBuffer getCompletedMatches() {
		return completed;
	}
}
