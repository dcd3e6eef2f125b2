// Stands in for the ads library's internal holder of an NI, as II asks it.
package com.google.android.gms.internal;

public interface PI {

    boolean a(NI info, String... names);

    NI a();
}
