// Stands in for the Play Games API client and its builder: connecting signs the client in as a
// player of its own (an id and a display name). Signing out keeps the player: connecting then
// fails (the failure listener is told) until the sign-in screen was opened (b.a.c.a.a.a_2), and
// the next connect signs the same player in again. Callbacks run on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class f {
    /** The players signed in in this process: the select-opponents screen offers them. */
    public static final ArrayList<String> players = new ArrayList<String>();
    private static int lastPlayer;

    private final b_2 callbacks;
    private final c_2 failureListener;
    private boolean connected;
    /** The client's player (null before the first sign-in); games.b_2 and the rooms read them. */
    public String playerId, displayName;
    /** Set by signing out; cleared once the sign-in screen was opened. */
    public boolean signedOut;

    private f(b_2 callbacks, c_2 failureListener) {
        this.callbacks = callbacks;
        this.failureListener = failureListener;
    }

    /** Connects, signing in the client's player (a new one the first time), then tells the
     * callbacks; while signed out, tells the failure listener instead. */
    public void c() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (signedOut) {
                failureListener.a(new b.a.b.a.b.a_2());
                return;
            }
            if (playerId == null) {
                playerId = "player" + ++lastPlayer;
                displayName = "Player " + lastPlayer;
            }
            if (!players.contains(playerId)) players.add(playerId);
            connected = true;
            callbacks.a((Bundle) null);
        });
    }

    public boolean g() {
        return connected;
    }

    public void d() {
        connected = false;
    }

    /** Connection callbacks: connected (with a hint bundle, none here) and suspended. */
    public interface b_2 {
        void a(Bundle hint);

        void a(int cause);
    }

    /** Connection failure listener: told while the player is signed out. */
    public interface c_2 {
        void a(b.a.b.a.b.a_2 result);
    }

    public static class a_2 {
        private b_2 callbacks;
        private c_2 failureListener;

        public a_2(Context context) {
        }

        public a_2 a(b_2 callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public a_2 a(c_2 listener) {
            this.failureListener = listener;
            return this;
        }

        /** The games API and its scope: the only service here, so nothing to choose. */
        public a_2 a(String api) {
            return this;
        }

        public f a() {
            return new f(callbacks, failureListener);
        }
    }
}
