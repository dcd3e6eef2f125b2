package cyvabex.linerivals.activityClasses;

/** The countdown tick: runs tickCountdown, then again a second later until stopCountdown. */
public class OnlineRefreshRunnable implements Runnable {
    private final OnlineActivity activity;

    public OnlineRefreshRunnable(OnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tickCountdown();
        activity.countdownHandler.postDelayed(this, 1000);
    }
}
