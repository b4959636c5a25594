/*
 * Holds the outcome of opening a Play Games saved-game snapshot, with final fields that are set
 * once in the constructor. Each of the four constructors fixes one case: a conflict with both data
 * versions, a conflict with only the open result, a success with loaded data, or a plain success
 * or failure flag.
 */
package com.dorbebex.anative.components;

import com.google.android.gms.games.snapshot.Snapshots;

class SnapshotResult {
    public final boolean isOk;
    public final boolean hasConflict;
    public final String data;
    public final Snapshots.OpenSnapshotResult snResult;
    public final String conflictData;

    /**
     * Both conflict constructors set isOk false and hasConflict true, and keep the open result in
     * snResult.
     */
    public SnapshotResult(String data, String conflictData, Snapshots.OpenSnapshotResult snResult) {
        this.isOk = false;
        this.hasConflict = true;
        this.data = data;
        this.snResult = snResult;
        this.conflictData = conflictData;
    }

    public SnapshotResult(Snapshots.OpenSnapshotResult snResult) {
        this.snResult = snResult;
        this.hasConflict = true;
        this.isOk = false;
        this.data = null;
        this.conflictData = null;
    }

    public SnapshotResult(String data) {
        this.isOk = true;
        this.hasConflict = false;
        this.data = data;
        this.snResult = null;
        this.conflictData = null;
    }

    /**
     * With isOk false this is a failure with no conflict and no data; with true it is a success
     * that carries no data.
     */
    public SnapshotResult(boolean isOk) {
        this.isOk = isOk;
        this.hasConflict = false;
        this.data = null;
        this.snResult = null;
        this.conflictData = null;
    }
}
