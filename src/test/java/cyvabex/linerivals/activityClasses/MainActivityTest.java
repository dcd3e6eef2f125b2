/*
 * Tests the menu's launch intents and the first-launch tutorial. The static firstLaunch and
 * tutorialStarted flags and the "firstLaunch" entry in the "settings" preferences carry state
 * between MainActivity, LocalGameActivity and TutorialActivity. setUp clears the flags, and each
 * test sets the preference itself when it needs it.
 */
package cyvabex.linerivals.activityClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cyvabex.linerivals.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        MainActivity.firstLaunch = false;
        MainActivity.tutorialStarted = false;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    private static LocalGameActivity startGame(Intent intent) {
        return Robolectric.buildActivity(LocalGameActivity.class, intent).setup().get();
    }

    @Test
    public void menuStartsLocalGameWithChosenPlayers() {
        // A stored false keeps the menu from treating this start as the first launch.
        prefs.edit().putBoolean("firstLaunch", false).commit();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three-player button must put 3 into "ex_NOP", and the game must read it back as
        // playerCount.
        menu.findViewById(R.id.buttonLocal3).performClick();

        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(LocalGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("ex_NOP", 0));
        assertEquals(3, startGame(started).playerCount);
    }

    @Test
    public void menuStartsBluetoothAndOnline() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.buttonBluetooth).performClick();
        assertEquals(BluetoothSettingsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.buttonOnline).performClick();
        Intent online = shadowOf(menu).getNextStartedActivity();
        assertEquals(OnlineActivity.class.getName(), online.getComponent().getClassName());
        // Online must open with MAINSCREEN true and with REORDER_TO_FRONT as its only flag.
        assertTrue(online.getBooleanExtra("MAINSCREEN", false));
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, online.getFlags());
    }

    @Test
    public void firstLaunchOpensTutorialUntilItsLastPage() {
        // Without a stored preference, building the menu must set the static firstLaunch.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.firstLaunch);

        Intent game = new Intent(RuntimeEnvironment.getApplication(), LocalGameActivity.class)
                .putExtra("ex_NOP", 2);
        // During the first launch the game must ignore "ex_NOP" 2, play with one player and open
        // the tutorial at page 0.
        LocalGameActivity first = startGame(game);
        assertEquals(1, first.playerCount);
        Intent tutorial = shadowOf(first).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(0, tutorial.getIntExtra("page", -1));

        // Page 6 is shown from tutorialPages; reaching it must set tutorialStarted and clear
        // firstLaunch, both in memory and in the preferences.
        TutorialActivity last = Robolectric.buildActivity(TutorialActivity.class,
                tutorial.putExtra("page", 6)).setup().get();
        assertEquals(last.getResources().getStringArray(R.array.tutorialPages)[6],
                ((TextView) last.findViewById(R.id.textTutorial)).getText().toString());
        assertTrue(MainActivity.tutorialStarted);
        assertFalse(MainActivity.firstLaunch);
        assertFalse(prefs.getBoolean("firstLaunch", true));
        // A touch on this page must finish the tutorial.
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(last.isFinishing());

        // The same intent now gives two players and opens no tutorial.
        LocalGameActivity next = startGame(game);
        assertEquals(2, next.playerCount);
        assertNull(shadowOf(next).getNextStartedActivity());
    }
}
