/*
 * Counts interstitial ads shown from a local two-player game by wrapping the game's ad listener.
 * The counter goes up on every onAdClosed, and the listener's own handling still runs afterwards.
 * The result buttons and exit are clicked in turn, and after each click the count of ads shown is
 * checked.
 */
package cyvabex.linerivals.activityClasses;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.lasso.model.LassoPath;

@RunWith(RobolectricTestRunner.class)
public class GameAdTest {
    private LocalGameActivity game;
    private int shown;

    @Before
    public void setUp() {
        MainActivity.firstLaunch = false;
        MainActivity.tutorialStarted = false;
        game = Robolectric.buildActivity(LocalGameActivity.class,
                new Intent().putExtra("ex_NOP", 2)).setup().get();
        // "race again" is offered once a race on a track has ended
        game.trackModel = new LassoPath(0);
        game.interstitial.setAdListener(new GameAdListener(game) {
            @Override
            public void onAdClosed() {
                // Counted before super runs, so the game's own close handling still happens.
                shown++;
                super.onAdClosed();
            }
        });
    }

    @Test
    public void everySecondResultClickAndExitShowAnAd() {
        // No ad on the first race-again click, one on the second; new track follows the same
        // pattern, and exit adds a third ad.
        game.onClickRaceAgain(null);
        assertEquals(0, shown);
        game.onClickRaceAgain(null);
        assertEquals(1, shown);
        // After the closed ad, the interstitial must be loaded again.
        assertTrue(game.interstitial.isLoaded());
        game.onClickNewTrack(null);
        assertEquals(1, shown);
        game.onClickNewTrack(null);
        assertEquals(2, shown);
        game.onClickExit(null);
        assertEquals(3, shown);
    }

    @Test
    public void exitAfterTutorialShowsNone() {
        MainActivity.tutorialStarted = true;
        // After the tutorial, exit must show no ad and clear tutorialStarted.
        game.onClickExit(null);
        assertEquals(0, shown);
        assertFalse(MainActivity.tutorialStarted);
    }
}
