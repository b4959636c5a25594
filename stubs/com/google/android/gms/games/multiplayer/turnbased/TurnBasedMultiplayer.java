package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.List;

/**
 * Stand-in for Google Play Games services (not available here): turn-based matches. A null pending
 * participant in takeTurn hands the turn to an auto-match slot. When the turn passes to another
 * player, that player plays back to the signed-in player right after and the registered listener is
 * told.
 */
public interface TurnBasedMultiplayer {
	PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] matchTurnStatuses);
	PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config);
	PendingResult<InitiateMatchResult> acceptInvitation(GoogleApiClient client, String invitationId);
	void declineInvitation(GoogleApiClient client, String invitationId);
	PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] matchData, String pendingParticipantId);
	PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId, byte[] matchData, List<ParticipantResult> results);
	PendingResult<InitiateMatchResult> rematch(GoogleApiClient client, String matchId);
	Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch);
	void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener);

	interface InitiateMatchResult extends Result {
		TurnBasedMatch getMatch();
	}

	interface UpdateMatchResult extends Result {
		TurnBasedMatch getMatch();
	}

	interface LoadMatchesResult extends Result {
		LoadMatchesResponse getMatches();
	}
}
