/*
 * Stand-in for com.google.android.gms.games.Games of play-services-games (not served here): the
 * Games API and scope a GoogleApiClient is built with, achievements (kept in preferences on the
 * device, see AchievementsOnDevice) and saved games (kept in files on the device, see
 * SnapshotsOnDevice), for the account a test signed in with (GoogleApiClient.standInSignIn).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.achievement.AchievementsOnDevice;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.snapshot.SnapshotsOnDevice;

public final class Games {

    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>("Games.API");

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Achievements Achievements = new AchievementsOnDevice();

    public static final Snapshots Snapshots = new SnapshotsOnDevice();

    private Games() {
    }

    /** Signs the player out: the client disconnects and the next connection needs a sign-in. */
    public static PendingResult<Status> signOut(GoogleApiClient apiClient) {
        GoogleApiClient.standInSignOut();
        apiClient.disconnect();
        return PendingResult.of(Status.RESULT_SUCCESS);
    }
}
