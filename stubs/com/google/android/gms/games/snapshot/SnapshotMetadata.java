package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play Games services (not available here): a saved game's metadata; 0 means never
 * committed.
 */
public interface SnapshotMetadata {
	long getLastModifiedTimestamp();
}
