// Stands in for the ads library's options that the internal lI copies: three booleans.
package com.google.android.gms.ads;

public final class i {
    private final boolean a;
    private final boolean b;
    private final boolean c;

    public i(boolean a, boolean b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public boolean a() {
        return a;
    }

    public boolean b() {
        return b;
    }

    public boolean c() {
        return c;
    }
}
