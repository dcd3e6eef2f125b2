// Stands in for the Play Games room status listener. The stand-in's rooms call onConnectedToRoom,
// onRoomConnecting, onPeerJoined and onPeerLeft; the others are there because OnlineActivity
// implements them.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public interface RoomStatusUpdateListener {
    /** Connected to the room: all its players are in. */
    void onConnectedToRoom(Room room);

    /** This player is in the room, waiting for the others. */
    void onRoomConnecting(Room room);

    void onRoomAutoMatching(Room room);

    void onDisconnectedFromRoom(Room room);

    void onPeerInvitedToRoom(Room room, List<String> participantIds);

    void onPeerDeclined(Room room, List<String> participantIds);

    void onPeerJoined(Room room, List<String> participantIds);

    void onPeersConnected(Room room, List<String> participantIds);

    void onPeerLeft(Room room, List<String> participantIds);

    void onPeersDisconnected(Room room, List<String> participantIds);

    void onP2PConnected(String participantId);

    void onP2PDisconnected(String participantId);
}
