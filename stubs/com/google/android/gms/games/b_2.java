// Stands in for the Play Games entry points OnlineActivity calls: signing out, the API and scope
// for the client builder, the real-time service (p), the invitation inbox (n) and players (r).
// The rooms themselves are kept by multiplayer.realtime.e; the screens the Intents name are Play
// Games' own and are not rebuilt: their answers come back through onActivityResult.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.f;
import com.google.android.gms.games.multiplayer.realtime.e;
import com.google.android.gms.games.multiplayer.realtime.j;

import java.util.ArrayList;

public final class b_2 {
    public static final String f = "games";
    public static final String d = "games.scope";

    /** Signs the client's player out, keeping its id and name for the next sign-in. */
    public static void a(f client) {
        com.google.android.gms.common.api.f.players.remove(client.playerId);
        client.signedOut = true;
    }

    public static final class p {
        /** Creates a room, or joins an open auto-match room with the same criteria. */
        public static void a(f client, com.google.android.gms.games.multiplayer.realtime.f config) {
            e.create(client, config);
        }

        /** Joins the room of the config's invitation. */
        public static void b(f client, com.google.android.gms.games.multiplayer.realtime.f config) {
            e.join(client, config);
        }

        public static void a(f client, j listener, String roomId) {
            e.leave(client, listener, roomId);
        }

        /** Reliable message; the callback (none is passed) is not called here. */
        public static void a(f client, Object callback, byte[] bytes, String roomId,
                             String participantId) {
            e.send(client, bytes, roomId, participantId);
        }

        public static void a(f client, byte[] bytes, String roomId, String participantId) {
            e.send(client, bytes, roomId, participantId);
        }

        /** The waiting room: answers RESULT_OK to start the game, RESULT_CANCELED to leave. */
        public static Intent a(f client, e room, int minParticipantsToStart) {
            return new Intent("games.WAITING_ROOM").putExtra("room", room.h())
                    .putExtra("min_participants_to_start", minParticipantsToStart);
        }

        /** Choosing opponents among the other signed-in players: answers "players" (the chosen
         * ids), "min_automatch_players" and "max_automatch_players". */
        public static Intent a(f client, int minPlayers, int maxPlayers) {
            ArrayList<String> others = new ArrayList<String>(
                    com.google.android.gms.common.api.f.players);
            others.remove(client.playerId);
            return new Intent("games.SELECT_OPPONENTS").putStringArrayListExtra("players", others)
                    .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
        }
    }

    public static final class n {
        /** The invitation inbox with this player's invitations: answers the chosen "invitation". */
        public static Intent a(f client) {
            return new Intent("games.INVITATIONS")
                    .putParcelableArrayListExtra("invitations", e.invitations(client.playerId));
        }
    }

    public static final class r {
        /** The signed-in player's id. */
        public static String a(f client) {
            return client.playerId;
        }
    }
}
