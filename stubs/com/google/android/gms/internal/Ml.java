// Stands in for the ads library's internal flag provider, which answers over a remote call.
package com.google.android.gms.internal;

import android.os.RemoteException;

public interface Ml {

    long getLongFlagValue(String key, long defaultValue, int source) throws RemoteException;
}
