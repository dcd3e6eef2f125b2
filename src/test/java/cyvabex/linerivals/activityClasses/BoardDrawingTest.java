/*
 * Draws a track and two moves on a local two-player game by touch, then checks through the
 * ShadowCanvas path history which paints reach baseCanvas. Touches are given in board units and
 * scaled into view pixels, and paths are counted by the colour boardRenderer gives each player.
 */
package cyvabex.linerivals.activityClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class BoardDrawingTest {

    private LocalGameActivity game;

    @Before
    public void setUp() {
        // Both static flags are cleared so the game does not begin in tutorial mode.
        MainActivity.firstLaunch = false;
        MainActivity.tutorialStarted = false;
        game = Robolectric.buildActivity(LocalGameActivity.class,
                new Intent().putExtra("ex_NOP", 2)).setup().get();
    }

    private void touch(int action, double x, double y) {
        game.onTouch(game.boardView, MotionEvent.obtain(0, 0, action,
                (float) x * game.scaleX, (float) y * game.scaleY, 0));
    }

    /** a closed loop round the middle of the board, starting on its right */
    private void loop(int rx, int ry) {
        // 37 points, 10 degrees apart, with actions 0, 1 and 2 being MotionEvent's DOWN, UP and
        // MOVE; the point at 360 repeats the one at 0 and closes the loop.
        for (int a = 0; a <= 360; a += 10) {
            double t = Math.toRadians(a);
            touch(a == 0 ? 0 : a == 360 ? 1 : 2, 400 + rx * Math.cos(t), 240 + ry * Math.sin(t));
        }
    }

    private void stroke(int fromY, int toY) {
        // x 625 lies between the inner loop's right edge at 550 and the outer one's at 700, so the
        // stroke is on the track.
        touch(MotionEvent.ACTION_DOWN, 625, fromY);
        // The middle point lies a third of the way along the stroke.
        touch(MotionEvent.ACTION_MOVE, 625, fromY + (toY - fromY) / 3);
        touch(MotionEvent.ACTION_UP, 625, toY);
    }

    /** paths drawn on the board in the given colour */
    private int pathsIn(int color) {
        ShadowCanvas board = shadowOf(game.baseCanvas);
        int n = 0;
        for (int i = 0; i < board.getPathPaintHistoryCount(); i++)
            if (board.getDrawnPathPaint(i).getColor() == color) n++;
        return n;
    }

    @Test
    public void trackAndAcceptedMoveReachTheBoardInThePlayersColour() {
        loop(300, 180);
        loop(150, 80);
        int first = game.boardRenderer.colorAt(0);
        assertTrue(shadowOf(game.baseCanvas).getPathPaintHistoryCount() > 4);
        assertEquals(1, pathsIn(first)); // the start line, marked for player 1

        // across the start line at x 625 each way: only the stroke starting behind it is taken
        stroke(270, 210);
        stroke(210, 270);
        // Only one of the two strokes must count as a move for player 1.
        assertEquals(1, game.moveCounts[0]);
        // The accepted move adds a second path in player 1's colour, and one path in player 2's
        // colour must appear as well.
        assertEquals(2, pathsIn(first));
        assertEquals(1, pathsIn(game.boardRenderer.colorAt(1)));
    }
}
