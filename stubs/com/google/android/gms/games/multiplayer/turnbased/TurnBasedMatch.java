package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * Stand-in for Google Play Games services (not available here): a turn-based match as it was when
 * loaded (a fixed snapshot; changes give new objects).
 */
public interface TurnBasedMatch {
	int MATCH_STATUS_AUTO_MATCHING = 0;
	int MATCH_STATUS_ACTIVE = 1;
	int MATCH_STATUS_COMPLETE = 2;
	int MATCH_STATUS_EXPIRED = 3;
	int MATCH_STATUS_CANCELED = 4;
	int[] MATCH_TURN_STATUS_ALL = {0, 1, 2, 3};

	String getMatchId();
	int getStatus();
	byte[] getData();
	ArrayList<Participant> getParticipants();
	Participant getParticipant(String participantId);
	String getParticipantId(String playerId);
	String getPendingParticipantId();
	long getCreationTimestamp();
	long getLastUpdatedTimestamp();
}
