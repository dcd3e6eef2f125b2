// Stands in for a participant of a Play Games real-time room.
package com.google.android.gms.games.multiplayer;

public class Participant {
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 3;

    private final String id;
    private final String displayName;
    /** Set by the room. */
    public int status = STATUS_JOINED;

    public Participant(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getParticipantId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStatus() {
        return status;
    }
}
