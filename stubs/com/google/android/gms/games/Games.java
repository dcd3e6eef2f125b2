// Stands in for the Play Games entry points OnlineActivity calls: signing out, the API and scope
// for the client builder, the real-time service, the invitation inbox and players.
// The rooms themselves are kept by multiplayer.realtime.Room; the screens the Intents name are
// Play Games' own and are not rebuilt: their answers come back through onActivityResult.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;

public final class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games.scope";

    /** Signs the client's player out, keeping its id and name for the next sign-in. */
    public static void signOut(GoogleApiClient client) {
        GoogleApiClient.players.remove(client.playerId);
        client.signedOut = true;
    }

    public static final class RealTimeMultiplayer {
        /** Creates a room, or joins an open auto-match room with the same criteria. */
        public static void create(GoogleApiClient client, RoomConfig config) {
            Room.create(client, config);
        }

        /** Joins the room of the config's invitation. */
        public static void join(GoogleApiClient client, RoomConfig config) {
            Room.join(client, config);
        }

        public static void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
            Room.leave(client, listener, roomId);
        }

        /** Reliable message; the callback (none is passed) is not called here. */
        public static void sendReliableMessage(GoogleApiClient client, Object callback, byte[] bytes,
                                               String roomId, String participantId) {
            Room.send(client, bytes, roomId, participantId);
        }

        public static void sendUnreliableMessage(GoogleApiClient client, byte[] bytes, String roomId,
                                                 String participantId) {
            Room.send(client, bytes, roomId, participantId);
        }

        /** The waiting room: answers RESULT_OK to start the game, RESULT_CANCELED to leave. */
        public static Intent getWaitingRoomIntent(GoogleApiClient client, Room room,
                                                  int minParticipantsToStart) {
            return new Intent("games.WAITING_ROOM").putExtra("room", room.getRoomId())
                    .putExtra("min_participants_to_start", minParticipantsToStart);
        }

        /** Choosing opponents among the other signed-in players: answers "players" (the chosen
         * ids), "min_automatch_players" and "max_automatch_players". */
        public static Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers,
                                                      int maxPlayers) {
            ArrayList<String> others = new ArrayList<String>(GoogleApiClient.players);
            others.remove(client.playerId);
            return new Intent("games.SELECT_OPPONENTS").putStringArrayListExtra("players", others)
                    .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
        }
    }

    public static final class Invitations {
        /** The invitation inbox with this player's invitations: answers the chosen "invitation". */
        public static Intent getInvitationInboxIntent(GoogleApiClient client) {
            return new Intent("games.INVITATIONS")
                    .putParcelableArrayListExtra("invitations", Room.invitations(client.playerId));
        }
    }

    public static final class Players {
        /** The signed-in player's id. */
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return client.playerId;
        }
    }
}
