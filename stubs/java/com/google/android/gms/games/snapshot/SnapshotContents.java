/*
 * Stand-in for com.google.android.gms.games.snapshot.SnapshotContents of play-services-games (not
 * served here): the bytes of an open saved game, held in memory until Snapshots.commitAndClose
 * writes them on the device.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;
import java.util.Arrays;

public final class SnapshotContents {

    private byte[] mBytes;
    private boolean mClosed;

    public SnapshotContents(byte[] bytes) {
        mBytes = bytes != null ? bytes.clone() : new byte[0];
    }

    public byte[] readFully() throws IOException {
        if (mClosed) {
            throw new IOException("Snapshot contents are closed");
        }
        return mBytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        if (mClosed) {
            return false;
        }
        mBytes = content != null ? content.clone() : new byte[0];
        return true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    void close() {
        mClosed = true;
    }

    byte[] bytes() {
        return Arrays.copyOf(mBytes, mBytes.length);
    }
}
