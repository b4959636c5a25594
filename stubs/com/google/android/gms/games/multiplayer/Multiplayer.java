package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for Google Play Games services (not available here): keys of the opponent picker's answer
 * and of auto-match criteria.
 */
public interface Multiplayer {
	String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
}
