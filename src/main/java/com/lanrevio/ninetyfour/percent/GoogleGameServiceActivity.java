package com.lanrevio.ninetyfour.percent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.manager.AchievementManager;

/**
 * Base of the screens that use Google Play Games: keeps the GoogleApiClient, signs in again on start
 * when the player was signed in, and lets a screen sign in, sign out and show the achievements.
 * Once connected, the achievements earned while signed out are sent. Screens react through
 * {@link #onConnected()}, {@link #onConnectionFailed()} and {@link #onDisconnected()}.
 */
public abstract class GoogleGameServiceActivity extends SocialActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String PREF_CONNECTED = "connected";
    protected static final int RC_ACHIEVEMENTS = 9003;
    private static final int RC_SIGN_IN = 9001;

    protected GoogleApiClient mGoogleApiClient;

    /** A connection is under way. */
    protected boolean mSigningIn;

    /** A connection has been tried since the screen started, or none was to be tried. */
    protected boolean mTriedSignIn;

    /** The player asked to sign in (as opposed to the automatic sign-in). */
    protected boolean mUserLogin;

    /** The screen wants the cloud progression loaded once connected: the player signed in. */
    protected boolean mForceLoadProgressionAfterConnexion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this, this, this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player signed in before: sign in again without asking.
        if (!mGoogleApiClient.isConnected() && AppPrefs.getPrefsApp() != null
                && AppPrefs.getPrefsApp().getBoolean(PREF_CONNECTED, false)) {
            connect();
        } else if (!mGoogleApiClient.isConnected() && !mSigningIn) {
            // No automatic sign-in for a player who is not signed in: that counts as tried, so the
            // screens that wait on sign-in (MainActivity, SettingsActivity) go on without it.
            mTriedSignIn = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                connect();
            } else {
                onSignInFailed();
            }
        }
    }

    public boolean isGoogleConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    protected void connect() {
        mSigningIn = true;
        mGoogleApiClient.connect();
    }

    public void login() {
        mUserLogin = true;
        mForceLoadProgressionAfterConnexion = true;
        connect();
    }

    public void logout() {
        if (mGoogleApiClient.isConnected()) {
            Games.signOut(mGoogleApiClient);
        }
        mGoogleApiClient.disconnect();
        setConnectedPref(false);
        onDisconnected();
    }

    public void startAchievementActivity() {
        if (isGoogleConnected()) {
            try {
                startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_ACHIEVEMENTS);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            login();
        }
    }

    private void setConnectedPref(boolean connected) {
        if (AppPrefs.getEditorApp() != null) {
            AppPrefs.getEditorApp().putBoolean(PREF_CONNECTED, connected).apply();
        }
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        mSigningIn = false;
        mTriedSignIn = true;
        setConnectedPref(true);
        AchievementManager.publishAllAchievement(mGoogleApiClient);
        onConnected();
        mUserLogin = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        if (mUserLogin && result.hasResolution()) {
            try {
                result.startResolutionForResult(this, RC_SIGN_IN);
                return;
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
                return;
            }
        }
        onSignInFailed();
    }

    private void onSignInFailed() {
        mSigningIn = false;
        mTriedSignIn = true;
        setConnectedPref(false);
        onConnectionFailed();
        mUserLogin = false;
    }

    protected void onConnected() {
    }

    protected void onConnectionFailed() {
    }

    protected void onDisconnected() {
    }
}
