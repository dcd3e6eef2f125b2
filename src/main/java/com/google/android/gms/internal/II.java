/*
 * Static helpers forward to a PI holder, returning false or null instead when the holder or info
 * is null.
 */
package com.google.android.gms.internal;

@K
public final class II {
    public static boolean a(PI holder, NI info, String... names) {
        if (holder == null || info == null) {
            return false;
        }
        return holder.a(info, names);
    }

    public static NI a(PI holder) {
        if (holder == null) {
            return null;
        }

        return holder.a();
    }
}
