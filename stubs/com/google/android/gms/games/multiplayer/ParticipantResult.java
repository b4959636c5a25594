package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for Google Play Games services (not available here): a participant's outcome when a match
 * ends.
 */
public final class ParticipantResult {
	public static final int MATCH_RESULT_WIN = 0;
	public static final int MATCH_RESULT_LOSS = 1;
	public static final int MATCH_RESULT_TIE = 2;
	public static final int PLACING_UNINITIALIZED = -1;

	private final String participantId;

	/**
	 * Result and placing are dropped here, unlike Play Games, which keeps both.
	 */
	public ParticipantResult(String participantId, int result, int placing) {
		this.participantId = participantId;
	}

	public String getParticipantId() {
		return participantId;
	}
}
