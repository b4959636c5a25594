package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

/** Stand-in for Google Play Games services (not available here): a player's place in a match. */
public interface Participant {
	int STATUS_NOT_INVITED_YET = 0;
	int STATUS_INVITED = 1;
	int STATUS_JOINED = 2;
	int STATUS_DECLINED = 3;
	int STATUS_LEFT = 4;
	int STATUS_FINISHED = 5;
	int STATUS_UNRESPONSIVE = 6;

	String getParticipantId();
	Player getPlayer();
	int getStatus();
}
