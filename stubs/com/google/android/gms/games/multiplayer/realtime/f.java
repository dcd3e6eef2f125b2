// Stands in for the Play Games real-time room configuration and its builder. A room keeps the
// configuration it was joined with as that player's place (player, participant, listeners).
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.d;

import java.util.ArrayList;

public class f {
    j updates;
    c_2 status;
    h messages;
    Bundle criteria;
    String invitation;
    final ArrayList<String> invited = new ArrayList<String>();
    String player;
    d participant;

    /** Auto-match criteria: min and max auto-matched players besides the creator. */
    public static Bundle a(int minPlayers, int maxPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minPlayers);
        criteria.putInt("max_automatch_players", maxPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static a_2 a(j updates) {
        a_2 builder = new a_2();
        builder.config.updates = updates;
        return builder;
    }

    public static class a_2 {
        private final f config = new f();

        public a_2 a(c_2 status) {
            config.status = status;
            return this;
        }

        public a_2 a(h messages) {
            config.messages = messages;
            return this;
        }

        public a_2 a(Bundle criteria) {
            config.criteria = criteria;
            return this;
        }

        /** The invitation to accept. */
        public a_2 a(String invitationId) {
            config.invitation = invitationId;
            return this;
        }

        /** Players to invite. */
        public a_2 a(ArrayList<String> players) {
            config.invited.addAll(players);
            return this;
        }

        public f a() {
            return config;
        }
    }
}
