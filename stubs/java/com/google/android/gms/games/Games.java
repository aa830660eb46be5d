/*
 * Stand-in for Google Play Games services (not served by any registry): the API token and scope the
 * app builds its GoogleApiClient with, sign-out, achievements kept on the device, and saved games
 * kept in files on the device (see SnapshotsOnDevice).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.snapshot.SnapshotsOnDevice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

    public static final Api<Void> API = new Api<>("Games.API");

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final AchievementsClient Achievements = new AchievementsClient();

    public static final Snapshots Snapshots = new SnapshotsOnDevice();

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        GoogleApiClient.setSignedInForTest(false);
        client.disconnect();
    }

    /**
     * The player's achievements: unlocked ids and incremental steps.
     */
    public static final class AchievementsClient {
        private final Set<String> mUnlocked = new HashSet<>();
        private final Map<String, Integer> mSteps = new HashMap<>();

        public synchronized void unlock(GoogleApiClient client, String id) {
            if (client.isConnected()) {
                mUnlocked.add(id);
            }
        }

        public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
            if (client.isConnected()) {
                Integer steps = mSteps.get(id);
                mSteps.put(id, (steps == null ? 0 : steps) + numSteps);
            }
        }

        public synchronized boolean isUnlocked(String id) {
            return mUnlocked.contains(id);
        }

        public synchronized int getSteps(String id) {
            Integer steps = mSteps.get(id);
            return steps == null ? 0 : steps;
        }

        /**
         * No Play Games app here to show the list: the intent opens nothing.
         */
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
