// Stands in for the ads library's internal reader of lI: reads back what Rk wrote, field by id.
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class mI implements Parcelable.Creator<lI> {

    @Override
    public lI createFromParcel(Parcel source) {
        int length = source.readInt();
        int end = source.dataPosition() + length;
        boolean a = false;
        boolean b = false;
        boolean c = false;
        while (source.dataPosition() < end) {
            int id = source.readInt();
            boolean value = source.readInt() != 0;
            if (id == 2) {
                a = value;
            } else if (id == 3) {
                b = value;
            } else if (id == 4) {
                c = value;
            }
        }
        return new lI(a, b, c);
    }

    @Override
    public lI[] newArray(int size) {
        return new lI[size];
    }
}
