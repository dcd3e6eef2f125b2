// Stands in for the ads library's internal marker annotation on its classes; it carries nothing.
package com.google.android.gms.internal;

public @interface K {
}
