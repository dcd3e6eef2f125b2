// Stands in for a participant of a Play Games real-time room.
package com.google.android.gms.games.multiplayer;

public class d {
    private final String id;
    private final String displayName;
    /** 2 while in the room, 3 once left (set by the room). */
    public int status = 2;

    public d(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /** The participant id. */
    public String k() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStatus() {
        return status;
    }
}
