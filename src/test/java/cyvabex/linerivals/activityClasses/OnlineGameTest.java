/*
 * Robolectric tests of online play, with several OnlineActivity instances in one process acting as
 * players that join the same rooms and exchange RealTimeMessages. Replies and messages are
 * delivered only when the main looper runs, so the helpers idle after each step. startGame presses
 * quick game on every player, answers each waiting room and then picks host, the player first in
 * the participant order who draws the track, and guest, the other of a and b. Tests then touch the
 * host's board or hand the guest raw messages and compare each side's state.
 */
package cyvabex.linerivals.activityClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cyvabex.linerivals.R;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    /**
     * host and guest are set by startGame; guest is always whichever of a and b is not the host.
     */
    private OnlineActivity a, b, host, guest;

    @Before
    public void setUp() {
        MainActivity.firstLaunch = false;
        MainActivity.tutorialStarted = false;
        a = online();
        b = online();
    }

    private static OnlineActivity online() {
        OnlineActivity x = Robolectric.buildActivity(OnlineActivity.class).setup().get();
        // Idling lets the replies posted during setup run before the activity is used.
        idle();
        return x;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> ids(OnlineActivity x) {
        List<String> ids = new ArrayList<>();
        for (Participant p : x.participants) ids.add(p.getParticipantId());
        return ids;
    }

    /** Quick game of two or three players; the waiting rooms answer RESULT_OK. */
    private void startGame(OnlineActivity... players) {
        for (OnlineActivity x : players) {
            // In a three-player game each player raises the count once before starting.
            if (players.length == 3) x.increasePlayer(null);
            x.onCLickStartQuickGame(null);
        }
        idle();
        for (OnlineActivity x : players) answer(x, Activity.RESULT_OK);
        host = first(players);
        guest = host == a ? b : a;
    }

    private static void answer(OnlineActivity x, int result) {
        // Answers the pending waiting-room request with the given result.
        shadowOf(x).receiveResult(shadowOf(x).getNextStartedActivityForResult().intent, result, null);
        idle();
    }

    /** The player first in the order, who starts the races. */
    private static OnlineActivity first(OnlineActivity... players) {
        // The player whose own id heads its participant list; null when there is none.
        for (OnlineActivity x : players) if (ids(x).get(0).equals(x.myParticipantId)) return x;
        return null;
    }

    /** Points (x, y) of a closed loop round the board centre: the outer loop for k 1, the inner for 0.4. */
    private static float[] loop(double k, int n) {
        // n + 1 points, 2n + 2 floats, with the last point repeating the first; the radii are 300k
        // across and 200k down, and y falls as the sine rises.
        float[] xy = new float[2 * n + 2];
        for (int i = 0; i <= n; i++) {
            xy[2 * i] = (float) (400 + 300 * k * Math.cos(2 * Math.PI * i / n));
            xy[2 * i + 1] = (float) (240 - 200 * k * Math.sin(2 * Math.PI * i / n));
        }
        return xy;
    }

    /** The host draws the points with its finger. */
    private void touch(float[] xy) {
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            host.onTouch(host.boardView, MotionEvent.obtain(0, 0, action,
                    xy[i] * host.scaleX, xy[i + 1] * host.scaleY, 0));
        }
        idle();
    }

    /** A track chunk message of points from..to of xy. */
    private static RealTimeMessage chunk(int index, float[] xy, int from, int to, boolean last) {
        // Layout: one byte of chunk index, 4 bytes per float of xy[from..to), then 0x11 on the
        // last chunk or 0x10 on the others; (to - from) * 4 + 2 bytes.
        ByteBuffer buf = ByteBuffer.allocate((to - from) * 4 + 2).put((byte) index);
        for (int i = from; i < to; i++) buf.putFloat(xy[i]);
        return new RealTimeMessage(buf.put((byte) (last ? 0x11 : 0x10)).array());
    }

    @Test
    public void quickGameBetweenTwoPlayers() {
        assertEquals(R.id.screen_main, a.currentScreen);
        assertEquals(R.id.screen_main, b.currentScreen);
        startGame(a, b);
        assertEquals(R.id.screen_game, a.currentScreen);
        assertEquals(R.id.screen_game, b.currentScreen);
        assertNotEquals(a.myParticipantId, b.myParticipantId);
        assertEquals(ids(a), ids(b));
        float[] outer = loop(1, 200);
        // 201 points.
        touch(outer); // two chunks: 174 points and 27
        touch(loop(0.4, 60));
        assertNotNull(host.trackModel);
        assertNotNull(guest.trackModel);
        // outer[380] is the x of point 190, so the guest's stroke must hold every point, joined in
        // order.
        assertEquals(outer[380], guest.firstStroke.get(190).x, 0.01);
    }

    @Test
    public void shuffleAndStartMessagesOrderThePlayers() {
        startGame(a, b);
        List<String> up = new ArrayList<>(ids(a));
        // up holds the ids sorted ascending; down holds them reversed.
        up.sort(null);
        List<String> down = Arrays.asList(up.get(1), up.get(0));
        guest.onRealTimeMessageReceived(new RealTimeMessage(new byte[]{1, 0, 7})); // shuffle: an order of the players sorted down
        // Indexes 1, 0 taken from down give up, and 0, 1 give down again.
        assertEquals(up, ids(guest));
        guest.onRealTimeMessageReceived(new RealTimeMessage(new byte[]{0, 1, 7}));
        assertEquals(down, ids(guest));
        guest.onRealTimeMessageReceived(new RealTimeMessage(new byte[]{1, 0, 18})); // start order of the next race, from the current one
        assertEquals(up, ids(guest));
        // Type 18 must also show the race-again layout.
        assertEquals(View.VISIBLE, guest.againLayout.getVisibility());
        guest.onRealTimeMessageReceived(new RealTimeMessage(new byte[]{2, 0, 18})); // no such player: ignored
        assertEquals(up, ids(guest));
    }

    @Test
    public void trackChunksAreJoinedInTheirOrder() {
        startGame(a, b);
        float[] outer = loop(1, 40);
        // The last chunk arrives first: nothing is drawn until chunk 0 comes, then point 30 of the
        // joined stroke equals outer[60].
        guest.onRealTimeMessageReceived(chunk(1, outer, 40, outer.length, true));
        assertEquals(0, guest.drawState);
        guest.onRealTimeMessageReceived(chunk(0, outer, 0, 40, false));
        assertEquals(1, guest.drawState);
        assertEquals(outer[60], guest.firstStroke.get(30).x, 0);
        float[] inner = loop(0.4, 30);
        guest.onRealTimeMessageReceived(chunk(0, inner, 0, 20, false));
        // With only chunk 0 of the inner loop, no track is built yet; chunk 1 completes it.
        assertNull(guest.trackModel);
        guest.onRealTimeMessageReceived(chunk(1, inner, 20, inner.length, true));
        assertNotNull(guest.trackModel);
    }

    @Test
    public void countdownPassesTheTurn() {
        startGame(a, b);
        touch(loop(1, 40));
        touch(loop(0.4, 30));
        // After 15 s the guest is still on player 0; by 17 s both sides have moved on to player 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(0, guest.currentPlayer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, host.currentPlayer);
        assertEquals(1, guest.currentPlayer);
    }

    @Test
    public void leavingPlayerIsToldToTheOther() {
        // A departure before any room exists must not fail.
        a.onPeerLeft(null, Arrays.asList("p1")); // before any room: nobody to remove
        startGame(a, b);
        // The guest's display name, read before it leaves.
        String name = guest.participants.get(ids(guest).indexOf(guest.myParticipantId)).getDisplayName();
        guest.onClickExit(null);
        idle();
        assertEquals(R.id.screen_main, guest.currentScreen);
        // The host must toast the name followed by the "left the game" text and keep only itself
        // as a player.
        assertEquals(name + host.getString(R.string.textOnlineLeftTheGame), ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.playerCount);
        assertEquals(Arrays.asList(host.myParticipantId), ids(host));
    }

    @Test
    public void playersLeavingInEachStateOfAGame() {
        // a third player leaves the waiting room after an earlier game
        startGame(a, b);
        // Both leave the first game so that a new room of three can form.
        a.onClickExit(null);
        b.onClickExit(null);
        idle();
        OnlineActivity c = online();
        for (OnlineActivity x : new OnlineActivity[]{a, b, c}) {
            x.increasePlayer(null);
            x.onCLickStartQuickGame(null);
        }
        idle();
        // c cancels; the pending waiting rooms of a and b are taken off the queue, and both must
        // end up on the main screen.
        answer(c, Activity.RESULT_CANCELED);
        shadowOf(a).getNextStartedActivityForResult();
        shadowOf(b).getNextStartedActivityForResult();
        assertEquals(R.id.screen_main, a.currentScreen);
        assertEquals(R.id.screen_main, b.currentScreen);

        // the host leaves at the result: the next one starts the next race
        startGame(a, b, c);
        touch(loop(1, 40));
        touch(loop(0.4, 30));
        // All three reach the result, then the host leaves.
        for (OnlineActivity x : new OnlineActivity[]{a, b, c}) x.finishRace();
        idle();
        host.onClickExit(null);
        idle();
        List<OnlineActivity> left = new ArrayList<>(Arrays.asList(a, b, c));
        left.remove(host);
        // next is the first in the order among those left; only it may start the next race or a
        // new track.
        OnlineActivity next = first(left.get(0), left.get(1)), other = left.get(0) == next ? left.get(1) : left.get(0);
        assertEquals(1f, next.againLayout.getAlpha(), 0);
        assertTrue(next.againLayout.isClickable() && next.newTrackLayout.isClickable());
        assertFalse(other.againLayout.isClickable());
        next.againLayout.performClick();
        idle();
        // Racing again must clear the finished state on both remaining players.
        assertFalse(next.roundFinished || other.roundFinished);
        next.onClickExit(null);
        other.onClickExit(null);
        idle();

        // the host leaves right after drawing the track: the next one's turn still passes
        startGame(a, b, c);
        touch(loop(1, 40));
        touch(loop(0.4, 30));
        host.onClickExit(null);
        idle();
        left = new ArrayList<>(Arrays.asList(a, b, c));
        left.remove(host);
        next = first(left.get(0), left.get(1));
        // The next player must not have a stroke in progress.
        assertTrue(next.currentStroke.isEmpty());
        // 17 s lets the countdown pass the turn, and both remaining players must be on player 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals(1, left.get(0).currentPlayer);
        assertEquals(1, left.get(1).currentPlayer);
    }

    @Test
    public void anEarlierPlayerLeavingLeavesTheTurnWhereItWas() {
        // four players: a invites the others, who accept from their inbox
        OnlineActivity c = online(), d = online();
        // The Play Games ids of b, c and d are returned from the invite screen as the "players"
        // extra.
        ArrayList<String> invited = new ArrayList<>();
        for (OnlineActivity x : new OnlineActivity[]{b, c, d})
            invited.add(Games.Players.getCurrentPlayerId(ReflectionHelpers.getField(x, "apiClient")));
        a.onClickInvite(null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", invited));
        idle();
        for (OnlineActivity x : new OnlineActivity[]{b, c, d}) {
            x.onClickSeeInvitations(null);
            Intent inbox = shadowOf(x).getNextStartedActivityForResult().intent;
            // Each player accepts the first invitation from the "invitations" extra.
            shadowOf(x).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra("invitation",
                    inbox.<Parcelable>getParcelableArrayListExtra("invitations").get(0)));
            idle();
        }
        for (OnlineActivity x : new OnlineActivity[]{a, b, c, d}) answer(x, Activity.RESULT_OK);
        host = first(a, b, c, d);
        touch(loop(1, 40));
        touch(loop(0.4, 30));
        // 17 s passes the turn from player 0 to player 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals(1, host.currentPlayer);
        String turn = ids(host).get(1);
        host.onClickExit(null);
        idle();
        for (OnlineActivity x : new OnlineActivity[]{a, b, c, d})
            if (x != host) assertEquals(turn, ids(x).get(x.currentPlayer));
    }

    @Test
    public void signOutLastsUntilTheSignInScreenAnswers() {
        // The controller is kept to drive the lifecycle later on.
        ActivityController<OnlineActivity> online = Robolectric.buildActivity(OnlineActivity.class).setup();
        OnlineActivity x = online.get();
        idle();
        GoogleApiClient client = ReflectionHelpers.getField(x, "apiClient");
        String player = Games.Players.getCurrentPlayerId(client);
        // "Sign in" while signed out opens the sign-in screen; its RESULT_OK signs the same player in
        x.onClickSignOut(null);
        x.onClickSignIn(null);
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(x).getNextStartedActivityForResult();
        // The sign-in screen is started with request code 9001, and RESULT_OK signs the same
        // player in again.
        assertEquals(9001, signIn.requestCode);
        shadowOf(x).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(R.id.screen_main, x.currentScreen);
        assertEquals(player, Games.Players.getCurrentPlayerId(client));

        // signed out, back to the menu and Online again: still signed out; RESULT_CANCELED tells an error
        x.onClickSignOut(null);
        // Returning to Online through the menu path with MAINSCREEN true must keep the sign-in
        // screen.
        online.pause().stop().restart().newIntent(new Intent().putExtra("MAINSCREEN", true)).resume();
        idle();
        assertEquals(R.id.screen_sign_in, x.currentScreen);
        x.onClickSignIn(null);
        idle();
        answer(x, Activity.RESULT_CANCELED);
        // RESULT_CANCELED must show the signin_other_error dialog and leave the client
        // disconnected.
        assertEquals(x.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(client.isConnected());
        assertEquals(R.id.screen_sign_in, x.currentScreen);
    }
}
