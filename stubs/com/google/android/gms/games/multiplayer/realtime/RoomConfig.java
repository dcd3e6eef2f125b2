// Stands in for the Play Games real-time room configuration and its builder. A room keeps the
// configuration it was joined with as that player's place (player, participant, listeners).
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class RoomConfig {
    RoomUpdateListener updates;
    RoomStatusUpdateListener status;
    RealTimeMessageReceivedListener messages;
    Bundle criteria;
    String invitation;
    final ArrayList<String> invited = new ArrayList<String>();
    String player;
    Participant participant;

    /** Auto-match criteria: min and max auto-matched players besides the creator. */
    public static Bundle createAutoMatchCriteria(int minPlayers, int maxPlayers,
                                                 long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minPlayers);
        criteria.putInt("max_automatch_players", maxPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static Builder builder(RoomUpdateListener updates) {
        Builder builder = new Builder();
        builder.config.updates = updates;
        return builder;
    }

    public static class Builder {
        private final RoomConfig config = new RoomConfig();

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener status) {
            config.status = status;
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener messages) {
            config.messages = messages;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            config.criteria = criteria;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitation = invitationId;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> players) {
            config.invited.addAll(players);
            return this;
        }

        /**
         * Hands out the builder's own config, so each build gives the same object and later
         * builder calls still change it, while the library's build makes a separate configuration.
         */
        public RoomConfig build() {
            return config;
        }
    }
}
