// Stands in for the Play Games room status listener. The stand-in's rooms call a(e), b(e),
// c(e, List) and e(e, List); the others are there because OnlineActivity implements them.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public interface c_2 {
    /** Connected to the room: all its players are in. */
    void a(e room);

    /** This player is in the room, waiting for the others. */
    void b(e room);

    /** Auto-matching. */
    void c(e room);

    /** Disconnected from the room. */
    void d(e room);

    /** Peers invited. */
    void a(e room, List<String> participantIds);

    /** Peers declined. */
    void b(e room, List<String> participantIds);

    /** Peers joined. */
    void c(e room, List<String> participantIds);

    /** Peers connected. */
    void d(e room, List<String> participantIds);

    /** Peers left. */
    void e(e room, List<String> participantIds);

    /** Peers disconnected. */
    void f(e room, List<String> participantIds);

    /** Peer-to-peer connected. */
    void b(String participantId);

    /** Peer-to-peer disconnected. */
    void c(String participantId);
}
