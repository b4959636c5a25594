package com.google.android.gms.games.multiplayer.turnbased;

/**
 * Stand-in for Google Play Games services (not available here): told on the main thread when another
 * participant's turn reaches a match.
 */
public interface OnTurnBasedMatchUpdateReceivedListener {
	void onTurnBasedMatchReceived(TurnBasedMatch match);
	void onTurnBasedMatchRemoved(String matchId);
}
