package cyvabex.linerivals.activityClasses;

import com.google.android.gms.ads.AdListener;

/** Loads the next interstitial once the shown one is closed. */
public class GameAdListener extends AdListener {
    private final LocalGameActivity activity;

    public GameAdListener(LocalGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.loadInterstitial();
    }
}
