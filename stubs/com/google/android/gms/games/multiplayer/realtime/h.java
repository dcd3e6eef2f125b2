// Stands in for the Play Games real-time message listener.
package com.google.android.gms.games.multiplayer.realtime;

public interface h {
    void a(b_2 message);
}
