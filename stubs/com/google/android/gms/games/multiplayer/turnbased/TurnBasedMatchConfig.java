package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Google Play Games services (not available here): who a new match invites and how many
 * it auto-matches.
 */
public final class TurnBasedMatchConfig {
	private final ArrayList<String> invited;
	private final Bundle criteria;

	private TurnBasedMatchConfig(Builder b) {
		invited = b.invited;
		criteria = b.criteria;
	}

	public static Builder builder() {
		return new Builder();
	}

	public ArrayList<String> getInvitedPlayerIds() {
		return invited;
	}

	public Bundle getAutoMatchCriteria() {
		return criteria;
	}

	public static final class Builder {
		private final ArrayList<String> invited = new ArrayList<String>();
		private Bundle criteria;

		public Builder addInvitedPlayers(ArrayList<String> playerIds) {
			invited.addAll(playerIds);
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			criteria = autoMatchCriteria;
			return this;
		}

		public TurnBasedMatchConfig build() {
			return new TurnBasedMatchConfig(this);
		}
	}
}
