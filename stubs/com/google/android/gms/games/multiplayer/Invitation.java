// Stands in for a Play Games invitation to a real-time room; its id is the room's.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in.readString());
        }

        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
    private final String id;

    public Invitation(String id) {
        this.id = id;
    }

    public String getInvitationId() {
        return id;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
    }
}
