// Stands in for a Play Games real-time message: the bytes one participant sent to another.
package com.google.android.gms.games.multiplayer.realtime;

public class b_2 {
    private final byte[] data;

    public b_2(byte[] data) {
        this.data = data;
    }

    public byte[] W() {
        return data;
    }
}
