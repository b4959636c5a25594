package com.google.android.gms.games;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/** Stand-in for Google Play Games services (not available here): players loaded. */
public final class PlayerBuffer extends AbstractDataBuffer<Player> {
	/**
	 * Built from a plain list in this stub, unlike Play Games services, whose buffer wraps a
	 * DataHolder.
	 */
	public PlayerBuffer(List<Player> players) {
		super(players);
	}
}
