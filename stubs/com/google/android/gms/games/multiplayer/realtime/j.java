// Stands in for the Play Games room update listener; status 0 is success.
package com.google.android.gms.games.multiplayer.realtime;

public interface j {
    /** Room created (or auto-matched into an open one). */
    void a(int status, e room);

    /** Room of an invitation joined. */
    void b(int status, e room);

    /** All players are in the room. */
    void c(int status, e room);

    void a(int status, String leftRoomId);
}
