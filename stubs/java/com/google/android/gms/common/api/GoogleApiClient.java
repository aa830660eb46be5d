/*
 * Stand-in for Google Play services' GoogleApiClient (Google sign-in is not available here). It
 * stays signed out: connect() reports SIGN_IN_REQUIRED, unless a test has signed an account in with
 * setSignedInForTest(true), in which case it connects.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static boolean sSignedIn;

    /** Only a test signs an account in. */
    public static void setSignedInForTest(boolean signedIn) {
        sSignedIn = signedIn;
    }

    public static boolean isSignedIn() {
        return sSignedIn;
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api<?>> mApis = new ArrayList<>();
        private final List<Scope> mScopes = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this(context);
            addConnectionCallbacks(callbacks);
            addOnConnectionFailedListener(failedListener);
        }

        public Builder addApi(Api<?> api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        /**
         * The SDK's build() throws unless addApi() was called at least once; this stub accepts
         * none and passes on neither the APIs nor the scopes.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks, mFailedListeners);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private boolean mConnecting;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListeners = failedListeners;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Connects asynchronously: the callbacks run on the main thread afterwards.
     */
    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(() -> {
            mConnecting = false;
            if (sSignedIn) {
                mConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                    callbacks.onConnected(null);
                }
            } else {
                ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
                for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
                    listener.onConnectionFailed(result);
                }
            }
        });
    }

    /**
     * Connects on the calling (background) thread.
     */
    public ConnectionResult blockingConnect() {
        // The SDK throws when blockingConnect is called on the main thread; this stub does not
        // check the thread.
        mConnected = sSignedIn;
        return mConnected ? ConnectionResult.RESULT_SUCCESS : new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
    }

    /**
     * The timeout is ignored: this stub answers at once instead of giving up after the time.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return blockingConnect();
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * The SDK calls onConnected right away for callbacks registered on a client that is already
     * connected; this stub only adds them to the list.
     */
    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.add(callbacks);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }
}
