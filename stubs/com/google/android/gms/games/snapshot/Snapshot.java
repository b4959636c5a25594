package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play Games services (not available here): an opened saved game; its contents are
 * written locally until committed.
 */
public interface Snapshot {
	SnapshotContents getSnapshotContents();
	SnapshotMetadata getMetadata();
}
