/*
 * Reads a Long flag through the provider's getLongFlagValue, returning c() instead when the remote
 * call throws RemoteException.
 */
package com.google.android.gms.internal;

import android.os.RemoteException;

public final class Il extends El {
    public Il(int flagType, String key, Long defaultValue) {
        super(0, key, defaultValue);
    }

    @Override
    public final Object a(Ml flagProvider) {
        try {
            return flagProvider.getLongFlagValue(a(), (Long) c(), b());
        } catch (RemoteException unused) {
            return c();
        }
    }
}
