// Stands in for the ads library's internal parcel writer. An object is an int holding its length,
// then its fields; a field is its id and its value as an int. mI reads it back.
package com.google.android.gms.internal;

import android.os.Parcel;

public final class Rk {

    private Rk() {
    }

    /** Begins an object and returns where its fields start. */
    public static int a(Parcel dest) {
        dest.writeInt(0);
        return dest.dataPosition();
    }

    public static void a(Parcel dest, int id, boolean value) {
        dest.writeInt(id);
        dest.writeInt(value ? 1 : 0);
    }

    /** Ends the object begun at start by writing its length in front of it. */
    public static void a(Parcel dest, int start) {
        int end = dest.dataPosition();
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }
}
