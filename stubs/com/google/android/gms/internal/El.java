// Stands in for the ads library's internal flag: an int, a key and a default value. Subclasses read
// the flag's value from an Ml provider.
package com.google.android.gms.internal;

public abstract class El {
    private final int type;
    private final String key;
    private final Object defaultValue;

    public El(int type, String key, Object defaultValue) {
        this.type = type;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final String a() {
        return key;
    }

    public final int b() {
        return type;
    }

    public final Object c() {
        return defaultValue;
    }

    public abstract Object a(Ml provider);
}
