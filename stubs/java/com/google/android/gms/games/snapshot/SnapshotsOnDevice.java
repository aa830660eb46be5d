/*
 * Part of the stand-in for Google Play Games saved games (play-services-games, not served here):
 * the Snapshots that Games.Snapshots answers with. The signed-in player's saved games are files
 * under <files dir>/play_games_stand_in/snapshots/: "<name>.snapshot" holds the committed bytes and
 * "<name>.description" the committed description. A save then a load round-trips; there are never
 * conflicts, since only this device writes.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SnapshotsOnDevice implements Snapshots {

    private static final String SNAPSHOT_SUFFIX = ".snapshot";
    private static final String DESCRIPTION_SUFFIX = ".description";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The saved-games folder; throws as the real calls do when the client is not connected. */
    private static File folder(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        File folder = new File(new File(apiClient.getContext().getFilesDir(), "play_games_stand_in"), "snapshots");
        folder.mkdirs();
        return folder;
    }

    private static SnapshotMetadata metadata(File folder, String name) throws IOException {
        File description = new File(folder, name + DESCRIPTION_SUFFIX);
        return new SnapshotMetadata(name, description.exists() ? new String(read(description), UTF_8) : null);
    }

    /**
     * conflictPolicy is ignored and no conflict is ever reported, unlike Play Games, where a
     * manual resolution policy can answer with STATUS_SNAPSHOT_CONFLICT and a conflicting
     * snapshot. A missing file gives STATUS_SNAPSHOT_NOT_FOUND unless createIfNotFound is set, in
     * which case an empty save is written first.
     */
    @Override
    public PendingResult<OpenSnapshotResult> open(GoogleApiClient apiClient, String fileName, boolean createIfNotFound, int conflictPolicy) {
        File folder = folder(apiClient);
        File file = new File(folder, fileName + SNAPSHOT_SUFFIX);
        try {
            if (!file.exists()) {
                if (!createIfNotFound) {
                    return PendingResult.of(new OpenResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null));
                }
                write(file, new byte[0]);
            }
            return PendingResult.of(new OpenResult(GamesStatusCodes.STATUS_OK, new Snapshot(metadata(folder, fileName), new SnapshotContents(read(file)))));
        } catch (IOException e) {
            return PendingResult.of(new OpenResult(createIfNotFound ? GamesStatusCodes.STATUS_SNAPSHOT_CREATION_FAILED : GamesStatusCodes.STATUS_INTERNAL_ERROR, null));
        }
    }

    @Override
    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient apiClient, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        File folder = folder(apiClient);
        String name = snapshot.getMetadata().getUniqueName();
        SnapshotContents contents = snapshot.getSnapshotContents();
        if (contents.isClosed()) {
            throw new IllegalStateException("Snapshot already closed");
        }
        try {
            write(new File(folder, name + SNAPSHOT_SUFFIX), contents.bytes());
            // Only the change's description is stored here; Play Games also keeps the played time,
            // progress value and cover image that a metadata change can carry.
            if (metadataChange != null && metadataChange.getDescription() != null) {
                write(new File(folder, name + DESCRIPTION_SUFFIX), metadataChange.getDescription().getBytes(UTF_8));
            }
            contents.close();
            return PendingResult.of(new CommitResult(GamesStatusCodes.STATUS_OK, metadata(folder, name)));
        } catch (IOException e) {
            return PendingResult.of(new CommitResult(GamesStatusCodes.STATUS_SNAPSHOT_COMMIT_FAILED, null));
        }
    }

    @Override
    public void discardAndClose(GoogleApiClient apiClient, Snapshot snapshot) {
        folder(apiClient);
        snapshot.getSnapshotContents().close();
    }

    /**
     * forceReload is ignored: the list is always read fresh from the folder, in sorted file-name
     * order.
     */
    @Override
    public PendingResult<LoadSnapshotsResult> load(GoogleApiClient apiClient, boolean forceReload) {
        File folder = folder(apiClient);
        List<SnapshotMetadata> found = new ArrayList<>();
        String[] names = folder.list();
        if (names != null) {
            Arrays.sort(names);
            for (String fileName : names) {
                if (fileName.endsWith(SNAPSHOT_SUFFIX)) {
                    try {
                        found.add(metadata(folder, fileName.substring(0, fileName.length() - SNAPSHOT_SUFFIX.length())));
                    } catch (IOException e) {
                        return PendingResult.of(new LoadResult(GamesStatusCodes.STATUS_INTERNAL_ERROR, null));
                    }
                }
            }
        }
        return PendingResult.of(new LoadResult(GamesStatusCodes.STATUS_OK, new SnapshotMetadataBuffer(found)));
    }

    @Override
    public PendingResult<DeleteSnapshotResult> delete(GoogleApiClient apiClient, SnapshotMetadata metadata) {
        File folder = folder(apiClient);
        String name = metadata.getUniqueName();
        File file = new File(folder, name + SNAPSHOT_SUFFIX);
        if (!file.exists()) {
            return PendingResult.of(new DeleteResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, name));
        }
        file.delete();
        new File(folder, name + DESCRIPTION_SUFFIX).delete();
        return PendingResult.of(new DeleteResult(GamesStatusCodes.STATUS_OK, name));
    }

    /**
     * conflictId is ignored here, since open never reports a conflict; the given snapshot's bytes
     * simply overwrite the saved game and come back as a newly opened snapshot.
     */
    @Override
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient apiClient, String conflictId, Snapshot snapshot) {
        File folder = folder(apiClient);
        String name = snapshot.getMetadata().getUniqueName();
        try {
            byte[] bytes = snapshot.getSnapshotContents().bytes();
            write(new File(folder, name + SNAPSHOT_SUFFIX), bytes);
            return PendingResult.of(new OpenResult(GamesStatusCodes.STATUS_OK, new Snapshot(metadata(folder, name), new SnapshotContents(bytes))));
        } catch (IOException e) {
            return PendingResult.of(new OpenResult(GamesStatusCodes.STATUS_SNAPSHOT_COMMIT_FAILED, null));
        }
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int count;
            while (offset < bytes.length && (count = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += count;
            }
            return offset == bytes.length ? bytes : Arrays.copyOf(bytes, offset);
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(bytes);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }

    private static final class OpenResult implements OpenSnapshotResult {
        private final Status mStatus;
        private final Snapshot mSnapshot;

        OpenResult(int statusCode, Snapshot snapshot) {
            mStatus = new Status(statusCode, GamesStatusCodes.getStatusString(statusCode));
            mSnapshot = snapshot;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public Snapshot getSnapshot() {
            return mSnapshot;
        }

        /**
         * Always null here, as no conflict ever arises in this stub.
         */
        @Override
        public String getConflictId() {
            return null;
        }

        @Override
        public Snapshot getConflictingSnapshot() {
            return null;
        }
    }

    private static final class CommitResult implements CommitSnapshotResult {
        private final Status mStatus;
        private final SnapshotMetadata mMetadata;

        CommitResult(int statusCode, SnapshotMetadata metadata) {
            mStatus = new Status(statusCode, GamesStatusCodes.getStatusString(statusCode));
            mMetadata = metadata;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public SnapshotMetadata getSnapshotMetadata() {
            return mMetadata;
        }
    }

    private static final class LoadResult implements LoadSnapshotsResult {
        private final Status mStatus;
        private final SnapshotMetadataBuffer mSnapshots;

        LoadResult(int statusCode, SnapshotMetadataBuffer snapshots) {
            mStatus = new Status(statusCode, GamesStatusCodes.getStatusString(statusCode));
            mSnapshots = snapshots;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public SnapshotMetadataBuffer getSnapshots() {
            return mSnapshots;
        }
    }

    private static final class DeleteResult implements DeleteSnapshotResult {
        private final Status mStatus;
        private final String mSnapshotId;

        DeleteResult(int statusCode, String snapshotId) {
            mStatus = new Status(statusCode, GamesStatusCodes.getStatusString(statusCode));
            mSnapshotId = snapshotId;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public String getSnapshotId() {
            return mSnapshotId;
        }
    }
}
