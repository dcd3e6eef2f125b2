// Stands in for the Play Games API client and its builder: connecting signs the client in as a
// player of its own (an id and a display name). Signing out keeps the player: connecting then
// fails (the failure listener is told) until the sign-in screen was opened (BaseGameUtils), and
// the next connect signs the same player in again. Callbacks run on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {
    /** The players signed in in this process: the select-opponents screen offers them. */
    public static final ArrayList<String> players = new ArrayList<String>();
    private static int lastPlayer;

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failureListener;
    private boolean connected;
    /** The client's player (null before the first sign-in); Games and the rooms read them. */
    public String playerId, displayName;
    /** Set by signing out; cleared once the sign-in screen was opened. */
    public boolean signedOut;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failureListener) {
        this.callbacks = callbacks;
        this.failureListener = failureListener;
    }

    /** Connects, signing in the client's player (a new one the first time), then tells the
     * callbacks; while signed out, tells the failure listener instead. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (signedOut) {
                failureListener.onConnectionFailed(new ConnectionResult());
                return;
            }
            if (playerId == null) {
                playerId = "player" + ++lastPlayer;
                displayName = "Player " + lastPlayer;
            }
            if (!players.contains(playerId)) players.add(playerId);
            connected = true;
            callbacks.onConnected(null);
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    /** Connection callbacks: connected (with a hint bundle, none here) and suspended. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle hint);

        void onConnectionSuspended(int cause);
    }

    /** Connection failure listener: told while the player is signed out. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failureListener;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failureListener = listener;
            return this;
        }

        /** The games API: the only service here, so nothing to choose. */
        public Builder addApi(String api) {
            return this;
        }

        /** The games scope: the only one here. */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, failureListener);
        }
    }
}
