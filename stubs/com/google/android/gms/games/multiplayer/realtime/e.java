// Stands in for a Play Games real-time room; its static part stands in for the room service that
// games.b_2.p calls. Rooms hold the clients of this process, and every listener call is posted on
// the main looper, in order.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.a_2;
import com.google.android.gms.games.multiplayer.d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class e {
    private static final List<e> rooms = new ArrayList<e>();
    private static int lastId;

    private final String id = "room" + ++lastId;
    private final Bundle criteria;
    private final ArrayList<String> invited;
    private final int size;
    private final List<f> seats = new ArrayList<f>();
    private boolean connected;

    private e(f config) {
        criteria = config.criteria;
        invited = new ArrayList<String>(config.invited);
        size = 1 + invited.size()
                + (criteria == null ? 0 : criteria.getInt("max_automatch_players"));
    }

    /** The room id. */
    public String h() {
        return id;
    }

    /** A new list of the participants. */
    public ArrayList<d> ba() {
        ArrayList<d> participants = new ArrayList<d>();
        for (f seat : seats) participants.add(seat.participant);
        return participants;
    }

    /** The participant id of a player. */
    public String a(String playerId) {
        f seat = seatOf(playerId);
        return seat == null ? null : seat.participant.k();
    }

    /** Joins an open auto-match room with the same criteria, or opens a new room. */
    public static void create(com.google.android.gms.common.api.f client, f config) {
        for (e room : rooms) {
            if (config.invited.isEmpty() && room.isOpenFor(config.criteria)
                    && room.seatOf(client.playerId) == null) {
                room.join(client, config, false);
                return;
            }
        }
        e room = new e(config);
        rooms.add(room);
        room.join(client, config, false);
    }

    /** Joins the room of the config's invitation. */
    public static void join(com.google.android.gms.common.api.f client, f config) {
        e room = find(config.invitation);
        if (room != null && room.invited.contains(client.playerId)) {
            room.join(client, config, true);
        } else {
            post(() -> config.updates.b(1, null)); // 1: no such invitation
        }
    }

    /** Leaves the room: the others are told the player left, the leaver that it has left. */
    public static void leave(com.google.android.gms.common.api.f client, j updates, String roomId) {
        e room = find(roomId);
        f seat = room == null ? null : room.seatOf(client.playerId);
        if (seat != null) {
            room.seats.remove(seat);
            seat.participant.status = 3;
            if (room.seats.isEmpty()) rooms.remove(room);
            List<String> gone = Collections.singletonList(seat.participant.k());
            for (f other : room.seats) post(() -> other.status.e(room, gone));
        }
        post(() -> updates.a(0, roomId));
    }

    /** Delivers a copy of the bytes to the participant's message listener. */
    public static void send(com.google.android.gms.common.api.f client, byte[] bytes,
                            String roomId, String participantId) {
        if (!client.g()) throw new IllegalStateException("not connected");
        e room = find(roomId);
        if (room == null) return;
        b_2 message = new b_2(bytes.clone());
        for (f seat : room.seats) {
            if (seat.participant.k().equals(participantId)) post(() -> seat.messages.a(message));
        }
    }

    /** The open invitations of a player. */
    public static ArrayList<a_2> invitations(String playerId) {
        ArrayList<a_2> list = new ArrayList<a_2>();
        for (e room : rooms) if (room.invited.contains(playerId)) list.add(new a_2(room.id));
        return list;
    }

    private static e find(String roomId) {
        for (e room : rooms) if (room.id.equals(roomId)) return room;
        return null;
    }

    private f seatOf(String playerId) {
        for (f seat : seats) if (seat.player.equals(playerId)) return seat;
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private boolean isOpenFor(Bundle c) {
        return criteria != null && c != null && !connected
                && seats.size() + invited.size() < size
                && criteria.getInt("min_automatch_players") == c.getInt("min_automatch_players")
                && criteria.getInt("max_automatch_players") == c.getInt("max_automatch_players")
                && criteria.getLong("exclusive_bit_mask") == c.getLong("exclusive_bit_mask");
    }

    private void join(com.google.android.gms.common.api.f client, f config, boolean invitation) {
        config.player = client.playerId;
        config.participant = new d("p" + ++lastId, client.displayName);
        invited.remove(client.playerId);
        List<String> joined = Collections.singletonList(config.participant.k());
        for (f other : seats) post(() -> other.status.c(this, joined));
        seats.add(config);
        post(() -> {
            if (invitation) config.updates.b(0, this);
            else config.updates.a(0, this);
            config.status.b(this);
        });
        if (seats.size() == size) {
            connected = true;
            for (f seat : seats) {
                post(() -> {
                    seat.status.a(this);
                    seat.updates.c(0, this);
                });
            }
        }
    }
}
