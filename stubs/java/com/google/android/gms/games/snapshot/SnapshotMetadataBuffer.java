/*
 * Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataBuffer of play-services-games
 * (not served here): the saved games that Snapshots.load found on the device.
 */
package com.google.android.gms.games.snapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {

    private final List<SnapshotMetadata> mItems;

    public SnapshotMetadataBuffer(List<SnapshotMetadata> items) {
        mItems = new ArrayList<>(items);
    }

    public int getCount() {
        return mItems.size();
    }

    public SnapshotMetadata get(int position) {
        return mItems.get(position);
    }

    public void release() {
        mItems.clear();
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return new ArrayList<>(mItems).iterator();
    }
}
