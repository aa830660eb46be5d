/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of play-services-base (not on the
 * class path: Google Play Games sign-in is not served here). The player is signed out unless a test
 * signs in with standInSignIn(accountName): connect() then succeeds and calls onConnected on the
 * main thread; signed out, it fails with SIGN_IN_REQUIRED (no resolution: there is no account
 * picker) and calls onConnectionFailed. blockingConnect() answers the same way at once.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(@Nullable Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    /** The account a test signed in with; null means signed out, the default. */
    private static volatile String sSignedInAccount;

    /** For tests: the player signs in with this account (null signs out). */
    public static void standInSignIn(String accountName) {
        sSignedInAccount = accountName;
    }

    /** The account the player is signed in with, or null. */
    public static String standInSignedInAccount() {
        return sSignedInAccount;
    }

    /** Sign-out, as Games.signOut does it: the next connection needs a sign-in again. */
    public static void standInSignOut() {
        sSignedInAccount = null;
    }

    private final Context mContext;
    private final List<Api<?>> mApis;
    private final List<Scope> mScopes;
    private final List<ConnectionCallbacks> mConnectionCallbacks = new CopyOnWriteArrayList<>();
    private final List<OnConnectionFailedListener> mFailedListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile String mAccount;
    private volatile boolean mConnecting;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new ArrayList<>(builder.mApis);
        mScopes = new ArrayList<>(builder.mScopes);
        mConnectionCallbacks.addAll(builder.mConnectionCallbacks);
        mFailedListeners.addAll(builder.mFailedListeners);
    }

    public Context getContext() {
        return mContext;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return isConnected() && mApis.contains(api);
    }

    public boolean isConnected() {
        return mAccount != null;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** The account this client is connected with, or null. */
    public String getAccountName() {
        return mAccount;
    }

    public void connect() {
        if (isConnected() || mConnecting) {
            return;
        }
        mConnecting = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                ConnectionResult result = tryConnect();
                if (result.isSuccess()) {
                    for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : mFailedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public ConnectionResult blockingConnect() {
        mConnecting = false;
        return tryConnect();
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return blockingConnect();
    }

    public void disconnect() {
        mConnecting = false;
        mAccount = null;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        mConnectionCallbacks.add(callbacks);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mConnectionCallbacks.remove(callbacks);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        mFailedListeners.add(listener);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        mFailedListeners.remove(listener);
    }

    private ConnectionResult tryConnect() {
        String account = sSignedInAccount;
        mAccount = account;
        return account != null ? ConnectionResult.RESULT_SUCCESS : new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
    }

    /** Throws as the real client does when a call is made before it is connected. */
    public void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api<?>> mApis = new ArrayList<>();
        private final List<Scope> mScopes = new ArrayList<>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(@NonNull Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder(@NonNull Context context, @NonNull ConnectionCallbacks connectedListener, @NonNull OnConnectionFailedListener connectionFailedListener) {
            this(context);
            addConnectionCallbacks(connectedListener);
            addOnConnectionFailedListener(connectionFailedListener);
        }

        public Builder addApi(@NonNull Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(@NonNull Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(@NonNull ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
