package cyvabex.linerivals.activityClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cyvabex.linerivals.R;

@RunWith(RobolectricTestRunner.class)
public class LocalRaceTest {
    private LocalGameActivity a;

    @Before
    public void setUp() {
        MainActivity.firstLaunch = false;
        MainActivity.tutorialStarted = false;
        a = Robolectric.buildActivity(LocalGameActivity.class, new Intent().putExtra("ex_NOP", 2)).setup().get();
    }

    /**
     * One touch stroke through (k, degrees) waypoints on ellipses round the board centre (k 1: the
     * outer loop, 0.4: the inner one, 0.7: the middle of the track), in steps of at most 10 degrees.
     */
    private void stroke(double... w) {
        List<double[]> pts = new ArrayList<>();
        for (int i = 0; i + 2 < w.length; i += 2) {
            int n = (int) Math.max(1, Math.ceil(Math.abs(w[i + 3] - w[i + 1]) / 10));
            for (int s = 0; s < n; s++)
                pts.add(new double[]{w[i] + (w[i + 2] - w[i]) * s / n, w[i + 1] + (w[i + 3] - w[i + 1]) * s / n});
        }
        pts.add(new double[]{w[w.length - 2], w[w.length - 1]});
        for (int i = 0; i < pts.size(); i++) {
            double k = pts.get(i)[0], r = Math.toRadians(pts.get(i)[1]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pts.size() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            a.onTouch(a.boardView, MotionEvent.obtain(0, 0, action, (float) (400 + 300 * k * Math.cos(r)) * a.scaleX,
                    (float) (240 - 200 * k * Math.sin(r)) * a.scaleY, 0));
        }
    }

    /** A closed loop that overshoots its start by 5 degrees. */
    private void loop(double k) {
        stroke(k, 0, k, 360, k, 365);
    }

    /** Outer loop, then inner loop; the line lies at 0 degrees. */
    private void track() {
        loop(1);
        loop(0.4);
    }

    /** Both players go round counterclockwise from behind the line; player 1 finishes, then player 2 draws lastMove. */
    private void race(double... lastMove) {
        track();
        int[] at = {-20, 60, 150, 240, 330};
        for (int i = 0; i < 4; i++) {
            stroke(0.7, at[i], 0.7, at[i + 1]);
            stroke(0.7, at[i], 0.7, at[i + 1]);
        }
        stroke(0.7, 330, 0.7, 380);
        stroke(lastMove);
    }

    @Test
    public void wholeRaceIsWonByTheFirstToFinish() {
        // player 2 leaves the track before it reaches the line
        race(0.7, 330, 1.2, 340, 0.7, 355, 0.7, 380);
        assertEquals(View.INVISIBLE, a.drawTrackText.getVisibility());
        assertEquals(R.drawable.erase, shadowOf(a.deleteButton.getDrawable()).getCreatedFromResId());
        assertEquals(37, a.firstStroke.size()); // 0 to 350 degrees, then its start again
        assertEquals(a.getString(R.string.textGamePlayer) + 1 + a.getString(R.string.textGamePlayerXWon),
                a.winText.getText().toString());
        assertEquals(View.VISIBLE, a.againLayout.getVisibility());
        // leaving: the board view keeps no recycled bitmap to draw
        a.onClickExit(a.exitLayout);
        assertNull(a.boardView.getDrawable());
    }

    @Test
    public void finishersOfTheSameRoundTie() {
        // player 2 leaves the track only after it crossed the line
        race(0.7, 330, 0.7, 370, 1.2, 380);
        assertEquals(a.getString(R.string.textGameTie), a.winText.getText().toString());
    }

    @Test
    public void badTrackStrokesGetHints() {
        stroke(1, 0, 1, 300);
        assertEquals(a.getString(R.string.textDrawTrackCloseLines), ShadowToast.getTextOfLatestToast());
        stroke(1, 0, 1, 5, 1, 0);
        assertEquals(a.getString(R.string.textDrawTrackLeaveCircle), ShadowToast.getTextOfLatestToast());
        loop(1);
        loop(0.97);
        assertEquals(a.getString(R.string.textDrawTrackDistanceTooShort), ShadowToast.getTextOfLatestToast());
        assertNull(a.trackModel);
        assertEquals(1, a.drawState);
    }

    @Test
    public void movesAreJudged() {
        track();
        // a first move that stays behind the line
        stroke(0.7, -30, 0.7, -10);
        assertEquals(a.getString(R.string.textGameDontDrawBehindFinishLine), ShadowToast.getTextOfLatestToast());
        // player 2 crosses the line, then leaves the track: rejected, marked, deletable
        stroke(0.7, -20, 0.7, 20, 1.2, 30);
        assertEquals(0, a.moveCounts[1]);
        assertEquals(1, a.trackModel.getCrossings().size());
        assertEquals(1f, a.deleteButton.getAlpha(), 0);
        a.onClickDeleteTrackLine(a.deleteButton);
        assertEquals(0, a.strokeCount);
        stroke(0.7, -20, 0.7, 60);
        assertEquals(1, a.moveCounts[0]);
        // player 2 crosses the line and comes back across it
        stroke(0.7, -20, 0.7, 20, 0.6, -15);
        assertEquals(0, a.moveCounts[1]);
        assertEquals(2, ShadowToast.shownToastCount());
        // player 1 starting away from the last end point is ignored
        stroke(0.7, 120, 0.7, 150);
        assertEquals(0, a.currentPlayer);
        // going back across the line and off the track
        stroke(0.7, 60, 0.7, -20, 1.2, -30);
        assertEquals(1, a.moveCounts[0]);
        assertEquals(1, a.currentPlayer);
    }

    @Test
    public void changingDirectionReversesTheRace() {
        track();
        a.onClickChangeRaceDirection(a.directionButton);
        stroke(0.7, 20, 0.7, -60);
        assertEquals(1, a.moveCounts[0]);
        // the old way round no longer starts behind the line
        stroke(0.7, -20, 0.7, 60);
        assertEquals(0, a.moveCounts[1]);
        assertEquals(1, a.currentPlayer);
    }
}
