// Stands in for a Play Games real-time room; its static part stands in for the room service that
// Games.RealTimeMultiplayer calls. Rooms hold the clients of this process, and every listener
// call is posted on the main looper, in order.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the library, where Room is an interface handed out through the listeners, this is a class
 * whose static part matches rooms and carries messages only among the clients of this one process,
 * not among players on other devices.
 */
public class Room {
    private static final List<Room> rooms = new ArrayList<Room>();
    private static int lastId;

    private final String id = "room" + ++lastId;
    private final Bundle criteria;
    private final ArrayList<String> invited;
    private final int size;
    private final List<RoomConfig> seats = new ArrayList<RoomConfig>();
    private boolean connected;

    private Room(RoomConfig config) {
        criteria = config.criteria;
        invited = new ArrayList<String>(config.invited);
        size = 1 + invited.size()
                + (criteria == null ? 0 : criteria.getInt("max_automatch_players"));
    }

    public String getRoomId() {
        return id;
    }

    /** A new list of the participants. */
    public ArrayList<Participant> getParticipants() {
        ArrayList<Participant> participants = new ArrayList<Participant>();
        for (RoomConfig seat : seats) participants.add(seat.participant);
        return participants;
    }

    /** The participant id of a player. */
    public String getParticipantId(String playerId) {
        RoomConfig seat = seatOf(playerId);
        return seat == null ? null : seat.participant.getParticipantId();
    }

    /** Joins an open auto-match room with the same criteria, or opens a new room. */
    public static void create(GoogleApiClient client, RoomConfig config) {
        for (Room room : rooms) {
            if (config.invited.isEmpty() && room.isOpenFor(config.criteria)
                    && room.seatOf(client.playerId) == null) {
                room.join(client, config, false);
                return;
            }
        }
        Room room = new Room(config);
        rooms.add(room);
        room.join(client, config, false);
    }

    /** Joins the room of the config's invitation. */
    public static void join(GoogleApiClient client, RoomConfig config) {
        Room room = find(config.invitation);
        if (room != null && room.invited.contains(client.playerId)) {
            room.join(client, config, true);
        } else {
            post(() -> config.updates.onJoinedRoom(1, null)); // 1: no such invitation
        }
    }

    /** Leaves the room: the others are told the player left, the leaver that it has left. */
    public static void leave(GoogleApiClient client, RoomUpdateListener updates, String roomId) {
        Room room = find(roomId);
        RoomConfig seat = room == null ? null : room.seatOf(client.playerId);
        if (seat != null) {
            room.seats.remove(seat);
            seat.participant.status = Participant.STATUS_LEFT;
            if (room.seats.isEmpty()) rooms.remove(room);
            List<String> gone = Collections.singletonList(seat.participant.getParticipantId());
            for (RoomConfig other : room.seats) post(() -> other.status.onPeerLeft(room, gone));
        }
        post(() -> updates.onLeftRoom(0, roomId));
    }

    /** Delivers a copy of the bytes to the participant's message listener. */
    public static void send(GoogleApiClient client, byte[] bytes,
                            String roomId, String participantId) {
        if (!client.isConnected()) throw new IllegalStateException("not connected");
        Room room = find(roomId);
        if (room == null) return;
        RealTimeMessage message = new RealTimeMessage(bytes.clone());
        for (RoomConfig seat : room.seats) {
            if (seat.participant.getParticipantId().equals(participantId)) {
                post(() -> seat.messages.onRealTimeMessageReceived(message));
            }
        }
    }

    /** The open invitations of a player. */
    public static ArrayList<Invitation> invitations(String playerId) {
        ArrayList<Invitation> list = new ArrayList<Invitation>();
        for (Room room : rooms) if (room.invited.contains(playerId)) list.add(new Invitation(room.id));
        return list;
    }

    private static Room find(String roomId) {
        for (Room room : rooms) if (room.id.equals(roomId)) return room;
        return null;
    }

    private RoomConfig seatOf(String playerId) {
        for (RoomConfig seat : seats) if (seat.player.equals(playerId)) return seat;
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Auto-matching here needs equal min, max and exclusive bit mask, whereas the Play Games
     * service matches players only when the AND of their exclusive bit masks is zero.
     */
    private boolean isOpenFor(Bundle c) {
        return criteria != null && c != null && !connected
                && seats.size() + invited.size() < size
                && criteria.getInt("min_automatch_players") == c.getInt("min_automatch_players")
                && criteria.getInt("max_automatch_players") == c.getInt("max_automatch_players")
                && criteria.getLong("exclusive_bit_mask") == c.getLong("exclusive_bit_mask");
    }

    private void join(GoogleApiClient client, RoomConfig config, boolean invitation) {
        config.player = client.playerId;
        config.participant = new Participant("p" + ++lastId, client.displayName);
        invited.remove(client.playerId);
        List<String> joined = Collections.singletonList(config.participant.getParticipantId());
        for (RoomConfig other : seats) post(() -> other.status.onPeerJoined(this, joined));
        seats.add(config);
        post(() -> {
            if (invitation) config.updates.onJoinedRoom(0, this);
            else config.updates.onRoomCreated(0, this);
            config.status.onRoomConnecting(this);
        });
        if (seats.size() == size) {
            connected = true;
            for (RoomConfig seat : seats) {
                post(() -> {
                    seat.status.onConnectedToRoom(this);
                    seat.updates.onRoomConnected(0, this);
                });
            }
        }
    }
}
