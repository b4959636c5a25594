package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play Games services (not available here): metadata changes made on commit (none
 * here).
 */
public final class SnapshotMetadataChange {
	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

	private SnapshotMetadataChange() {
	}
}
