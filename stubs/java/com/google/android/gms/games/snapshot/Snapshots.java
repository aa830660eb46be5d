/*
 * Stand-in for com.google.android.gms.games.snapshot.Snapshots of play-services-games (not served
 * here): the saved-games calls and their results. Games.Snapshots is a SnapshotsOnDevice, which
 * keeps the signed-in player's saved games in files on the device.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Declares only part of the SDK's saved-games calls; others of the SDK, such as its
 * snapshot-picker intent, are absent here.
 */
public interface Snapshots {

    int RESOLUTION_POLICY_MANUAL = -1;
    int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    int RESOLUTION_POLICY_LAST_KNOWN_GOOD = 2;
    int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

    PendingResult<OpenSnapshotResult> open(GoogleApiClient apiClient, String fileName, boolean createIfNotFound, int conflictPolicy);

    PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient apiClient, Snapshot snapshot, SnapshotMetadataChange metadataChange);

    void discardAndClose(GoogleApiClient apiClient, Snapshot snapshot);

    PendingResult<LoadSnapshotsResult> load(GoogleApiClient apiClient, boolean forceReload);

    PendingResult<DeleteSnapshotResult> delete(GoogleApiClient apiClient, SnapshotMetadata metadata);

    PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient apiClient, String conflictId, Snapshot snapshot);

    interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();

        String getConflictId();

        Snapshot getConflictingSnapshot();
    }

    interface CommitSnapshotResult extends Result {
        SnapshotMetadata getSnapshotMetadata();
    }

    interface LoadSnapshotsResult extends Result {
        SnapshotMetadataBuffer getSnapshots();
    }

    interface DeleteSnapshotResult extends Result {
        String getSnapshotId();
    }
}
