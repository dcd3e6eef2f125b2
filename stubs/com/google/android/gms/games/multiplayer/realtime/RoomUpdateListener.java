// Stands in for the Play Games room update listener; status 0 is success.
package com.google.android.gms.games.multiplayer.realtime;

public interface RoomUpdateListener {
    /** Room created (or auto-matched into an open one). */
    void onRoomCreated(int status, Room room);

    /** Room of an invitation joined. */
    void onJoinedRoom(int status, Room room);

    /** All players are in the room. */
    void onRoomConnected(int status, Room room);

    void onLeftRoom(int status, String leftRoomId);
}
