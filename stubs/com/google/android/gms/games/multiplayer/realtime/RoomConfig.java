package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

/** Stand-in for Google Play Games services (not available here): auto-match criteria. */
public final class RoomConfig {
	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle b = new Bundle();
		b.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		b.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		b.putLong("exclusive_bit_mask", exclusiveBitMask);
		return b;
	}
}
