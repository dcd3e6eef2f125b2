// Stands in for the ads library's listener of ad events: the events InterstitialAd sends.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
