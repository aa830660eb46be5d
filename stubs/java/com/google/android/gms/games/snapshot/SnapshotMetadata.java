/*
 * Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadata of play-services-games (not
 * served here): the name and description of a saved game kept on the device.
 */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {

    private final String mUniqueName;
    private final String mDescription;

    public SnapshotMetadata(String uniqueName, String description) {
        mUniqueName = uniqueName;
        mDescription = description;
    }

    public String getUniqueName() {
        return mUniqueName;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SnapshotMetadata(" + mUniqueName + ", " + mDescription + ")";
    }
}
