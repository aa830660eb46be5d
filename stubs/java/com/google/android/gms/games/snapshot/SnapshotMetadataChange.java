/*
 * Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataChange of play-services-games
 * (not served here): the description committed with a saved game.
 */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {

    private final String mDescription;

    private SnapshotMetadataChange(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public static final class Builder {
        private String mDescription;

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(mDescription);
        }
    }
}
