// Stands in for a Play Games invitation to a real-time room; its id is the room's.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class a_2 implements Parcelable {
    public static final Creator<a_2> CREATOR = new Creator<a_2>() {
        public a_2 createFromParcel(Parcel in) {
            return new a_2(in.readString());
        }

        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
    private final String id;

    public a_2(String id) {
        this.id = id;
    }

    /** The invitation id. */
    public String T() {
        return id;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
    }
}
