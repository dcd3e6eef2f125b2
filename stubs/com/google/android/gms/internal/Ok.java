// Stands in for the ads library's internal Parcelable base class.
package com.google.android.gms.internal;

import android.os.Parcelable;

public abstract class Ok implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
