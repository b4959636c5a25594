package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/** Stand-in for Google Play Games services (not available here): matches loaded. */
public final class TurnBasedMatchBuffer extends AbstractDataBuffer<TurnBasedMatch> {
	public TurnBasedMatchBuffer(List<TurnBasedMatch> matches) {
		super(matches);
	}
}
