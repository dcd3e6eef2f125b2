// Stands in for the ads library's ad request. Nothing is sent anywhere, so a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        // Test devices only matter to the real ad service, which is not called.
        public void addTestDevice(String deviceId) {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
