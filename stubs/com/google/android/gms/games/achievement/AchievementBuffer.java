package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/** Stand-in for Google Play Games services (not available here): achievements loaded. */
public final class AchievementBuffer extends AbstractDataBuffer<Achievement> {
	/**
	 * Built from a plain list in this stub, unlike Play Games services, whose buffer wraps a
	 * DataHolder.
	 */
	public AchievementBuffer(List<Achievement> achievements) {
		super(achievements);
	}
}
