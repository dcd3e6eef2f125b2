// Stands in for the Play Games API client and its builder: connecting signs the client in as a
// player of its own (an id and a display name); callbacks run on the main looper.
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
    private boolean connected;
    /** The signed-in player (null when signed out); games.b_2 and the rooms read them. */
    public String playerId, displayName;

    private f(b_2 callbacks) {
        this.callbacks = callbacks;
    }

    /** Connects, signing in a new player unless one is signed in, then tells the callbacks. */
    public void c() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (playerId == null) {
                playerId = "player" + ++lastPlayer;
                displayName = "Player " + lastPlayer;
                players.add(playerId);
            }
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

    /** Connection failure listener (signing in here does not fail, so it is never called). */
    public interface c_2 {
        void a(b.a.b.a.b.a_2 result);
    }

    public static class a_2 {
        private b_2 callbacks;

        public a_2(Context context) {
        }

        public a_2 a(b_2 callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public a_2 a(c_2 listener) {
            return this;
        }

        /** The games API and its scope: the only service here, so nothing to choose. */
        public a_2 a(String api) {
            return this;
        }

        public f a() {
            return new f(callbacks);
        }
    }
}
