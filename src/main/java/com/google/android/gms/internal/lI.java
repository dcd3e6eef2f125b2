/*
 * Parcelable holding three VideoOptions flags: start muted in a, custom controls requested in b,
 * click to expand requested in c.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.VideoOptions;

@K
public final class lI extends Ok {
    public static final Parcelable.Creator<lI> CREATOR = new mI();
    public final boolean a;
    public final boolean b;
    public final boolean c;

    public lI(VideoOptions options) {
        this(options.getStartMuted(), options.getCustomControlsRequested(),
                options.getClickToExpandRequested());
    }

    public lI(boolean a, boolean b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The position from Rk.a(dest) is passed back at the end, so the flags written under ids
        // 2, 3 and 4 sit between the two calls.
        int start = Rk.a(dest);
        Rk.a(dest, 2, this.a);
        Rk.a(dest, 3, b);
        Rk.a(dest, 4, c);
        Rk.a(dest, start);
    }
}
