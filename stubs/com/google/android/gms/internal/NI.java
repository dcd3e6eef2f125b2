// Stands in for the ads library's internal info object that a PI holds and II passes on.
package com.google.android.gms.internal;

public class NI {
}
