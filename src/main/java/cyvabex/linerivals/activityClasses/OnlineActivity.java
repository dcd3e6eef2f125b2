/*
 * Runs the online version of the line-racing game on top of LocalGameActivity, using the Google
 * Play Games real-time multiplayer API for sign-in, matchmaking, invitations and messaging.
 * Sign-in and room callbacks move the UI between the wait, sign-in, main and game screens, and an
 * OK result from the waiting room starts play. Every peer keeps the participants list in one
 * shared order, so list index i is player i and index 0 is the host. The peer with the smallest
 * participant ID broadcasts the first order, and the host broadcasts a winners-first order after
 * each race. Touches travel as unreliable live points plus reliable chunked strokes, single-byte
 * commands mirror button presses, and onRealTimeMessageReceived dispatches on each message's last
 * byte.
 */
package cyvabex.linerivals.activityClasses;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import cyvabex.linerivals.R;

/**
 * Acts as its own listener for connection, touch, room status, room update and message callbacks,
 * so each room built here reports back to this instance.
 */
public class OnlineActivity extends LocalGameActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        View.OnTouchListener,
        RoomStatusUpdateListener,
        RealTimeMessageReceivedListener,
        RoomUpdateListener{
    private TextView signInLabel;
    private TextView modeLabel;
    private TextView inviteLabel;
    private TextView seeInvitesLabel;
    private TextView waitLabel;
    private TextView countdownLabel;
            /**
             * Opponents requested for a quick game; increasePlayer and decreasePlayer keep it at 1
             * or 2, so auto-matched rooms hold 2 or 3 players.
             */
            private int opponentCount=1;
    private TextView titleLabel;
    private TextView subtitleLabel;
    private TextView minusLabel;
    private TextView plusLabel;
    private TextView playersLabel;
            private GoogleApiClient apiClient;
    private ViewSwitcher viewSwitcher;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * signInResolving blocks a new resolution while one is in progress, signInRequested marks a
     * sign-in the user started, and autoSignIn allows one automatic resolution on the first failed
     * connect.
     */
    private boolean signInResolving = false;
    private boolean signInRequested = false;
    private boolean autoSignIn = true;

     /**
      * Set when a room is created, joined or updated, and cleared on leave or disconnect;
      * sendMessage sends nothing while it is null.
      */
     String roomId = null;

    /**
     * The screens switchToScreen toggles; exactly one of them is visible after each switch.
     */
    static final int[] screenIds = new int[] {
            R.id.screen_game, R.id.screen_main, R.id.screen_sign_in,
            R.id.screen_wait
    };

    /**
     * Shared player order: after the order messages are applied, index i means the same player on
     * every peer and index 0 is the host.
     */
    ArrayList<Participant> participants =null;
    String myParticipantId = null;
    /**
     * Copy of the last type 7 order message, kept so onRoomConnected can reapply it after
     * updateRoomState replaces participants with the room's list.
     */
    private byte[] pendingOrder;
        String pendingId = null;
    /**
     * One live touch point: two floats (8 bytes) plus the 0xF type byte.
     */
    ByteBuffer positionBuffer = ByteBuffer.allocate(9);
    /**
     * Reused buffer for one-byte command messages.
     */
    byte[] oneByte = new byte[1];
    ByteBuffer sendBuffer;
    final Handler countdownHandler = new Handler();
    Runnable countdownRunnable = new OnlineRefreshRunnable(this);
    /**
     * Track chunks that arrived ahead of their turn, keyed by chunk index, until every earlier
     * chunk has been applied.
     */
    private HashMap<Byte, byte[]> pendingChunks= new HashMap<Byte, byte[]>();
    /**
     * Index of the next chunk receiveTrackChunk may apply; reset to 0 after a final chunk.
     */
    private byte expectedChunk;
    /**
     * Board coordinates of the current touch gesture, sent as reliable chunks on ACTION_UP.
     */
    private ArrayList<Float> touchXs=new ArrayList<Float>();
    private ArrayList<Float> touchYs=new ArrayList<Float>();

       /**
        * Seconds left in the current turn; nextPlayer and resetRoundState set 16, and 25 is set
        * when an interstitial is shown before a race restarts.
        */
       int countdownSeconds = -1;
    /**
     * Id of the visible screen, used to detect entering the game screen and to choose how back
     * presses and departing peers are handled.
     */
    int currentScreen = -1;

    @Override
    protected void newTrack() {
        // Restores the track hint text and hides the countdown before the base class starts the
        // new track.
        resetTurnUi();
        super.newTrack();
    }
    @Override
    protected void nextPlayer() {
        super.nextPlayer();
        // After the base class advances the turn, the board background is refilled and the change
        // flag cleared.
        boardRenderer.fillBackground();
        hasChanges = false;
        // 16 rather than 15 so that the first tick lands on 15, which is the value that makes the
        // countdown label visible.
        countdownSeconds = 16;

    }
    @Override
    protected void updatePlayerLabel() {
        // Before a track exists the label is blank; afterwards it names whose turn it is from the
        // shared order, drawn in that player's colour.
        if (trackModel == null) {
            playerText.setText("");
        } else {
            if (participants != null) {
                playerText.setText(isMyTurn() ?
                                getString(R.string.textYourTurn) :
                                participants.get(currentPlayer).getDisplayName()
                );
            }
            playerText.setVisibility(View.VISIBLE);
            playerText.setTextColor(boardRenderer.colorAt(currentPlayer));
        }
    }

    @Override
    protected void showResultLayout() {
        // Only the host may start the next round, so every other peer gets the again and new-track
        // buttons dimmed and not clickable; resetGame and handlePeersLeft re-enable them.
        if (!isHost()) {
            againLayout.setClickable(false);
            newTrackLayout.setClickable(false);
            againLayout.setAlpha(0.4f);
            newTrackLayout.setAlpha(0.4f);
        }

        super.showResultLayout();
    }

    @Override
    protected void showDrawHint() {
        drawTrackText
                .setText(getString(isHost() ? R.string.drawTrack : R.string.drawTrackOpponent));
        super.showDrawHint();
    }

    @Override
    protected void finishRace() {
        boardView.setImageBitmap(baseBitmap);
        roundFinished = true;
        // Each player with playerHasLine set counts as a winner; more than one winner is a tie.
        ArrayList<Integer> winnerPlayers = new ArrayList<Integer>();
        for (int i = 0; i < playerCount; i++) {
            if (playerHasLine[i] == true) {
                winnerPlayers.add(i);
            }
        }
        // Stops the turn countdown so no timeout passes the turn after the race has ended.
        stopCountdown();
        if (MainActivity.gameSoundsEnabled) soundPool.play(tieSound, 1, 1, 0, 0, 1);
        showWinner(winnerPlayers);
        // Only the host builds and broadcasts the next order; the other peers apply it and open
        // their results layout when the type 18 message arrives.
        if (isHost()) {
            byte[] startMessage = buildStartMessage(winnerPlayers);
            sendMessage(startMessage, true);
            reorderParticipants(startMessage);
            // The renderer gets the order without its trailing type byte, e.g. [2,0,1] from
            // [2,0,1,18].
            boardRenderer.refresh(Arrays.copyOf(startMessage, startMessage.length - 1));
            showResultLayout();
        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        // Only intents carrying the MAINSCREEN flag replace the stored intent, so onResume can act
        // on the flag once.
        if(intent.getBooleanExtra("MAINSCREEN",false)) setIntent(intent);
        super.onNewIntent(intent);
    }
    @Override
    protected void showWinner(ArrayList<Integer> winnerPlayers) {

        // A single winner is named, or shown as this player's win when its participant ID matches;
        // any other count, zero included, shows the tie text.
        if (winnerPlayers.size() == 1) {
            if (myParticipantId.equals(participants.get(winnerPlayers.get(0)).getParticipantId())) {
                winText.setText(R.string.textYouWon);
            } else {
                winText.setText(participants.get(winnerPlayers.get(0))
                        .getDisplayName() + getString(R.string.textGamePlayerXWon));
            }
            winText.setTextColor(boardRenderer.colorAt(winnerPlayers.get(0)));
        } else {
            winText.setText(getString(R.string.textGameTie));
            winText.setTextColor(Color.rgb(66, 200, 250));
        }
    }
    /**
     * Bubble sort by participant ID in descending string order; running it before each order
     * message is applied makes every peer index the same base list. Example: IDs b, a, c end as c,
     * b, a.
     */
    private void sortParticipants() {

        if (participants == null) return;
        for (int j = 0; j < participants.size(); j++) {
            for (int i = 0; i < participants.size() - 1; i++) {
                if (participants.get(i).getParticipantId().compareTo(participants.get(i + 1).getParticipantId()) < 0) {
                    Participant temp = participants.get(i);
                    participants.set(i, participants.get(i + 1));
                    participants.set(i + 1, temp);
                }
            }
        }
    }

    /**
     * Builds a random permutation of player indexes followed by type byte 7; for 3 players it
     * might be [1,2,0,7], meaning new index 0 is old index 1.
     */
    public byte[]  buildShuffleMessage() {
        byte[] order = new byte[playerCount];
        for (byte i = 0; i < playerCount; i++) {
            order[i] = i;
        }
        shuffleBytes(order);
        byte[] msg = new byte[playerCount + 1];
        for (int i = 0; i < order.length; ++i) {
            msg[i] = order[i];
        }
        msg[msg.length - 1] = 7;
        return msg;
    }
    /**
     * Puts the winners first in random order, then every other index in ascending order, and
     * appends type byte 18. For 3 players with winners [2]: slot 0 gets 2, then slots 1 and 2 get
     * 0 and 1, giving [2,0,1,18]; with winners [0,2] the last slot gets 1.
     */
    public byte[] buildStartMessage(
            ArrayList<Integer> winnerIndexes) {
        byte[] winnerPlayers = new byte[winnerIndexes.size()];
        for (int i = 0; i < winnerIndexes.size(); i++) {
            winnerPlayers[i] = (byte) (int) winnerIndexes.get(i);
        }
        shuffleBytes(winnerPlayers);
        byte[] order = new byte[playerCount];
        for (byte looserIndex = 0, i = 0; i < playerCount; ++i) {
            if (i < winnerPlayers.length) {
                order[i] = winnerPlayers[i];
            } else {
                // Skips indexes that are winners, so each index appears once in the order.
                while (winnerIndexes.contains((int) looserIndex)) {
                    ++looserIndex;
                }
                order[i] = (byte) looserIndex;
                looserIndex++;
            }
        }
        byte[] out = new byte[order.length + 1];
        for (int i = 0; i < order.length; ++i) {
            out[i] = order[i];
        }
        out[out.length - 1] = 18;
        return out;
    }
    private static void shuffleBytes(byte[] toShuffle) {

        // In-place Fisher-Yates shuffle: each position from the end swaps with a random position
        // at or below it.
        Random rnd = new Random();
        for (int i = toShuffle.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            byte temp = toShuffle[index];
            toShuffle[index] = toShuffle[i];
            toShuffle[i] = temp;
        }
    }
    /**
     * Sends one copy to each other participant whose status is joined; a reliable send that throws
     * IllegalStateException finishes the activity.
     */
    private void sendMessage(byte[] buf, boolean reliable) {
        if (roomId==null) return;
        for (Participant p : participants) {
            if (p.getParticipantId().equals(myParticipantId)) {
                continue;
            }
            // only participants that have joined the room
            if (p.getStatus() != Participant.STATUS_JOINED) {
                continue;
            }
            if (reliable) {
                try {
                    Games.RealTimeMultiplayer.sendReliableMessage(apiClient, null,
                            buf, roomId, p.getParticipantId());
                } catch (IllegalStateException e) {
                    finish();
                }
            } else {
                Games.RealTimeMultiplayer.sendUnreliableMessage(apiClient, buf,
                        roomId, p.getParticipantId());
            }
        }
    }
    private void sendPoint(float x,float y) {
        // Clearing resets the position so the two floats and the type byte fill the same 9 bytes
        // on each call.
        positionBuffer.clear();
        positionBuffer.putFloat(x);
        positionBuffer.putFloat(y);
        positionBuffer.put((byte) 0xF);
        sendMessage(positionBuffer.array(), false);
    }
    /**
     * Sends a one-byte command reliably; the byte doubles as the message type the receiver
     * dispatches on.
     */
    private void sendCommand(byte byte1) {
        oneByte[0] = byte1;
        sendMessage(oneByte, true);
    }
    /**
     * Splits a gesture into reliable chunks laid out as index byte, 8 bytes per point, then a
     * trailer of 0x11 for the last chunk or 0x10 when more follow.
     */
    private void sendTrackPoints(ArrayList<Float> x,
                                 ArrayList<Float> y) {

         int remainingPoints = x.size();
        byte chunk = 0;
        int currentIndex = 0;
        // The chunk index is a single signed byte, so the loop stops after chunk 126.
        while (remainingPoints>0&&chunk < 0x7f) {
            // 174 points make 174*8+2 = 1394 bytes per chunk. Example: 400 points go as chunks 0
            // and 1 with 174 points each, then chunk 2 with 52 points (418 bytes) ending in 0x11.
            int pointsInThisChunk = Math.min(remainingPoints, 174);
            sendBuffer = ByteBuffer.allocate(pointsInThisChunk*8+2);
            sendBuffer.put(chunk);
         for (int i = 0; i < pointsInThisChunk; i++) {
        sendBuffer.putFloat(x.get(currentIndex+i));
        sendBuffer.putFloat(y.get(currentIndex+i));
    }
    currentIndex += pointsInThisChunk;
    remainingPoints -= pointsInThisChunk;
        ++chunk;
        sendBuffer.put(remainingPoints == 0 ? (byte) 0x11 : (byte) 0x10);
        sendMessage(sendBuffer.array(), true);
    }
}
    private void stopCountdown() {

        // Drops any tick still posted on the handler, so no countdown tick runs until
        // restartCountdown runs it again.
        countdownHandler.removeCallbacks(countdownRunnable);
    }
    @Override
    protected void resetGame(boolean startFirstRound) {
        // Re-enables the result buttons that showResultLayout dims for non-hosts, then resets the
        // round and restarts the countdown after the base class reset.
        againLayout.setClickable(true);
        newTrackLayout.setClickable(true);
        againLayout.setAlpha(1f);
        newTrackLayout.setAlpha(1f);
        resetTurnUi();
        super.resetGame(startFirstRound);
        restartCountdown();
    }
    private void restartCountdown() {

         // Removes any posted tick before running countdownRunnable at once.
         if(countdownHandler!=null) stopCountdown();
        countdownRunnable.run();
    }
    @Override
    public void onConnectedToRoom(Room room) {
        // Takes the room's participant list and this device's participant ID, which isHost,
        // isMyTurn and showWinner compare against.
        participants = room.getParticipants();
        myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(apiClient));
    }
    @Override
    public void onRoomConnecting(Room room) {
        updateRoomState(room);
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        updateRoomState(room);
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        // Losing the room clears round state and roomId, so later sends are skipped, then reports
        // the problem and returns to the menu.
        resetRoundState();
        roomId = null;
        showGameProblem();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A resolution is already showing; its result arrives in onActivityResult with request
        // code 9001.
        if (signInResolving) {

            return;
        }
        // Resolution is tried only after a user sign-in or on the first automatic attempt; both
        // flags are cleared so the same failure isn't resolved twice.
        if (signInRequested || autoSignIn) {
            autoSignIn = false;
            signInRequested = false;
            signInResolving = BaseGameUtils.resolveConnectionFailure(OnlineActivity.this,
                    apiClient, result, 9001,
                    getString(R.string.signin_other_error));
        }
        switchToScreen(R.id.screen_sign_in);
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        // Status 0 is success; the waiting room's result then arrives in onActivityResult with
        // request code 10002.
        if (statusCode == 0) {
            roomId = room.getRoomId();
            startWaitingRoom(room);
        } else {
            showGameProblem();
        }

    }

    @Override
    public void onLeftRoom(int statusCode, String leftRoomId) {
        // Ends the wait screen that leaveRoom shows while leaving.
        showMainMenu();
        resetRoundState();
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        if (statusCode == 0) {
            roomId = room.getRoomId();
            startWaitingRoom(room);
        } else {
            showGameProblem();
        }
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        // updateRoomState replaces participants with the room's list, so the order must be
        // reapplied after it. The peer with the smallest participant ID sends the shuffle; the
        // others reapply one that arrived earlier, and one arriving later is applied in
        // onRealTimeMessageReceived.
        if (statusCode == 0) {
            updateRoomState(room);
            if(isFirstPlayer()) {
                byte[] shuffleMsg=buildShuffleMessage();
                sendMessage(shuffleMsg, true);
                // Sorting first makes the shuffle's indexes refer to the same list on this peer as
                // on the receivers.
                sortParticipants();
                reorderParticipants(shuffleMsg);
            }
            else{
                if(pendingOrder!=null) {
                    sortParticipants();
                    reorderParticipants(pendingOrder);
                }
            }
        } else {
            showGameProblem();
        }
    }
    private boolean isHost() {

        // The host is whoever sits at index 0 of the shared order; with no participants this
        // device is not host.
        if (participants != null) {
            return myParticipantId.equals(participants.get(0).getParticipantId());
        } else {
            return false;
        }
    }
    /**
     * Picks the smallest participant ID by string comparison, which each peer computes the same
     * way from the same room, so one agreed peer sends the first shuffle.
     */
    private boolean isFirstPlayer() {
        if (participants == null || participants.isEmpty()) {
            return false;
        }
        String firstId = participants.get(0).getParticipantId();
        for (int i=0;i<participants.size();i++) {
            if (participants.get(i).getParticipantId().compareTo(firstId) < 0) {
                firstId = participants.get(i).getParticipantId();
            }
        }
        return myParticipantId.equals(firstId);
    }
    private boolean isMyTurn() {

        // With no participants or only one, every touch counts as this device's turn.
        if(participants==null||participants.size()<=1) return true;
        return myParticipantId.equals(participants.get(currentPlayer).getParticipantId());
    }
    /**
     * Applies an order message: new index i takes the participant at old index msg[i]. Example:
     * [2,0,1,18] on A,B,C gives C,A,B. A length other than player count plus the type byte, or any
     * out-of-range index, leaves the list unchanged.
     */
    private void reorderParticipants(byte[] msg) {
        if(participants!=null&&participants.size()==msg.length-1) {
            for (int i = 0; i < msg.length - 1; i++) {
                if (msg[i] < 0 || msg[i] >= participants.size()) {
                    return;
                }
            }
            ArrayList<Participant> tmp=new ArrayList<Participant>();
            for (int i = 0; i < msg.length - 1; i++) {
                tmp.add(participants.get(msg[i]));
            }
            participants=tmp;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Request codes: 10000 is the opponent picker from onClickInvite, 10001 the invitation
        // inbox from onClickSeeInvitations, 10002 the waiting room from startWaitingRoom, 9001 the
        // sign-in resolution from onConnectionFailed.
        switch (requestCode) {
            case 10000:
                onMatchmakingResult(responseCode, intent);
                break;
            case 10001:
                onInvitationSelected(responseCode, intent);
                break;
            case 10002:
                 // An OK result from the waiting room starts the game; the listed other results
                 // leave the room.
                 if (responseCode == Activity.RESULT_OK) {
                            startGame();
                } else if (responseCode == 10005 || responseCode == Activity.RESULT_CANCELED) {
                      leaveRoom();
                }
                 break;
            case 9001:
                // Clears both flags so a later failure can be resolved again; on OK the client
                // reconnects.
                signInRequested = false;
                signInResolving = false;
                if (responseCode == Activity.RESULT_OK) {
                    apiClient.connect();
                } else {
                    BaseGameUtils.showActivityResultError(OnlineActivity.this, requestCode, responseCode,
                                    R.string.signin_other_error);
                }
                break;
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

    private void onInvitationSelected(int responseCode, Intent data) {
        if (responseCode != Activity.RESULT_OK) {
            showMainMenu();
            return;
        }
        // The inbox returns the chosen invitation under the "invitation" extra; its ID is joined
        // through acceptInvitation.
        Bundle extra = data.getExtras();
        Invitation invitation =
                extra.getParcelable("invitation");
        if(invitation != null){
        String id = invitation.getInvitationId();
        acceptInvitation(id);
        }
    }
    private void onMatchmakingResult(int responseCode, Intent data) {
        if (responseCode != Activity.RESULT_OK) {
            showMainMenu();
            return;
        }
        // Chosen players are invited, and auto-match criteria are added only when the picker asked
        // for a nonzero minimum or maximum of auto-matched players.
        ArrayList<String> players = data.getStringArrayListExtra("players");
        int minAutoPlayers = data.getIntExtra("min_automatch_players", 0);
        int maxAutoPlayers = data.getIntExtra("max_automatch_players", 0);
        Bundle autoMatchCriteria = null;
        if (minAutoPlayers >0 || maxAutoPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoPlayers, maxAutoPlayers,0L);
        }
        RoomConfig.Builder builder = RoomConfig.builder(this);
        builder.addPlayersToInvite(players);
        builder.setRoomStatusUpdateListener(this);
        builder.setMessageReceivedListener(this);
        if (autoMatchCriteria != null) {
            builder.setAutoMatchCriteria(autoMatchCriteria);
        }
        // The wait screen, screen-on flag and clean round state are set before the room is
        // created; onRoomCreated follows.
        switchToScreen(R.id.screen_wait);
        keepScreenOn();
        resetRoundState();
        Games.RealTimeMultiplayer.create(apiClient, builder.build());
    }

    public void onCLickStartQuickGame(View view) {
        if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
        startQuickGame();
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    public void onClickGoBack(View view) {
        if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
        onBackPressed();
    }

    public void onClickChangeOnlineMode(View view) {
        if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
        // The label is set to the mode shown after the switch: child 0 is quick game, child 1 is
        // friends.
        if (viewSwitcher.getDisplayedChild() == 0) {
            modeLabel.setText(R.string.textOnlineFriends);
            viewSwitcher.showNext();
        } else {
            modeLabel.setText(R.string.textOnlineQuickGame);
            viewSwitcher.showPrevious();
        }
    }

    public void increasePlayer(View view) {
        // Caps opponents at 2; the button sound plays only when the count actually changes.
        if (opponentCount < 2) {
            if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
            opponentCount++;
            updatePlayerCount();
        }
    }

    /**
     * Shows the total including this player, e.g. opponentCount 2 shows "3 Rivals".
     */
    private void updatePlayerCount() {
        ((TextView) findViewById(R.id.textPlayers)).setText((opponentCount+1) + " Rivals");

    }

    public void decreasePlayer(View view) {
        if (opponentCount > 1) {
            if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
            opponentCount--;
            updatePlayerCount();
        }
    }

    void startGame() {
        // playerCount comes from the room's participants before resetGame, so the reset uses the
        // room's size.
        playerCount = participants.size();
        adClickCount = 0;
        resetGame(true);
        switchToScreen(R.id.screen_game);
        showDrawHint();
    }
    protected void resetTurnUi() {
        // The host draws the track, so the hint differs for the host and the others.
        drawTrackText
                .setText(getString(isHost() ? R.string.drawTrack : R.string.drawTrackOpponent));
        findViewById(R.id.textCountdown).setVisibility(View.INVISIBLE);
    }
    @Override
    public void onClickExit(View view) {
        if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
        // The exit command is sent before leaveRoom because leaveRoom clears roomId, after which
        // sendMessage sends nothing.
        sendCommand((byte)0x6);
        if (interstitial.isLoaded() && !MainActivity.tutorialStarted) {
            interstitial.show();
            adClickCount = 0;

        }
        leaveRoom();
    }
    @Override
    public void onClickDeleteTrackLine(View v) {
        // While the track is drawn, only the host can cancel it, and peers cancel too on 0x37;
        // during a race the last line is deleted locally.
        if (trackModel == null) {
            if(isHost()) {
                sendCommand((byte) 0x37);
                cancelTrackDraw();
            }
        } else {
            deleteLastLine();
        }
    }
    void leaveRoom() {
        // Always stops the countdown and resets round state. With a room open, the wait screen
        // stays until onLeftRoom shows the menu; roomId is cleared even when the client is
        // disconnected and no leave call is made.
        stopCountdown();
        resetRoundState();
        allowScreenOff();
        if (roomId!=null) {
            if (apiClient.isConnected()) {
                Games.RealTimeMultiplayer.leave(apiClient,
                        this, roomId);
            }
            roomId = null;
             switchToScreen(R.id.screen_wait);
        } else {
             showMainMenu();
        }
    }
    void resetRoundState() {
        // Gives the next turn a fresh 16 seconds and drops any unfinished stroke.
        countdownSeconds = 16;
        stopCountdown();
        currentStroke.clear();
        boardRenderer.fillBackground();
        // A reversed race direction is set back to 0 and the direction button is run through an
        // instant full-turn rotation.
        if (raceDirection == 1) {
            raceDirection = 0;
            directionAnimation = ObjectAnimator.ofFloat(directionButton, "rotationY", 0, 360);
            directionAnimation.setDuration(0);
            directionAnimation.setRepeatCount(0);
            directionAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            directionAnimation.start();
        }
    }
    void showGameProblem() {
        BaseGameUtils.showAlert(this, getString(R.string.game_problem));
        resetRoundState();
        showMainMenu();
    }
    /**
     * Called from each room status callback; adopts the room's current participant list, which
     * drops any order applied earlier, and keeps playerCount equal to its size.
     */
    void updateRoomState(Room room) {
        if(room!=null){
            roomId=room.getRoomId();
            participants = room.getParticipants();
        }
        if(participants!=null) {
            playerCount = participants.size();
        }
    }
    void startWaitingRoom(Room room) {
        // The result arrives in onActivityResult with request code 10002.
        startActivityForResult(
                Games.RealTimeMultiplayer.getWaitingRoomIntent(apiClient, room,
                        Integer.MAX_VALUE), 10002);
    }

    @Override
    public void onP2PDisconnected(String participantId) {

    }

    @Override
    public void onP2PConnected(String participantId) {

    }
    @Override
    public void onConnected(Bundle bundle) {
        // If the connection bundle holds an invitation with an ID, it is joined straight away
        // instead of showing the menu.
        if (bundle != null) {
            Invitation invitation =
                    bundle.getParcelable("invitation");
            if (invitation != null && invitation.getInvitationId()!=null) {
                 acceptInvitation(invitation.getInvitationId());
                return;
            }
        }
        showMainMenu();
    }

    @Override
    public void onConnectionSuspended(int cause) {
         // Reconnects at once after a suspension; onConnected or onConnectionFailed decides the
         // next screen.
         apiClient.connect();
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        // the last byte of a message tells its type
        byte[] buf = message.getMessageData();
        if (buf == null || buf.length == 0) {
            return;
        }
        // Types: 0x1e direction change, 4 race again, 5 new track, 0x37 cancel track draw, 7 first
        // order, 18 post-race order, 0xA pass turn, 0x10 or 0x11 stroke chunk, 0xF live point.
        // Other trailing bytes are ignored.
        if (buf[buf.length - 1] == 0x1e) {
            changeRaceDirection();
        } else if (buf[buf.length - 1] == 4) {
            // Mirrors onClickRaceAgain on the sender, so the receiver runs the same ad alternation
            // and 25-second countdown when an ad is shown.
            if (adClickCount == 1&&interstitial.isLoaded()) {
                countdownSeconds = 25;
                interstitial.show();
                adClickCount = 0;
            } else {
                 if(adClickCount==0) adClickCount += 1;
            }
            restartRace();
        } else if (buf[buf.length - 1] == 5) {
            if (adClickCount == 1&&interstitial.isLoaded()) {
                interstitial.show();
                adClickCount = 0;
            } else {
            if(adClickCount==0) adClickCount += 1;}
            newTrack();
        } else if (buf[buf.length - 1] == 0x37) {
            cancelTrackDraw();
        } else if (buf[buf.length - 1] == 7) {
            // The copy is kept for onRoomConnected, which may run after this message and replace
            // participants.
            pendingOrder=Arrays.copyOf(buf, buf.length);
            sortParticipants();
            reorderParticipants(buf);
        }else if (buf[buf.length - 1] == 18) {
            // Peers apply the host's winners-first order before showing results, so isHost inside
            // showResultLayout already sees next round's host at index 0.
            reorderParticipants(buf);
            byte[] playerOrder=Arrays.copyOf(buf, buf.length - 1);
            boardRenderer.refresh(playerOrder);
            showResultLayout();
        } else if (buf[buf.length - 1] == 0xA) {
            nextPlayer();
          } else if (buf[buf.length - 1] == 0x10|| buf[buf.length - 1] == 0x11) {
                receiveTrackChunk(buf);
        }else if (buf[buf.length - 1] == 0xF) {
            // Reads the two big-endian floats written by sendPoint; the trailing type byte is left
            // unread.
            ByteBuffer wrapped = ByteBuffer.wrap(buf);
            float x = wrapped.getFloat();
            float y = wrapped.getFloat();
            addPointToLine(new PointF(x, y));
     }
    }
    /**
     * Reassembles a stroke from chunks that can arrive out of order: each chunk is stored by index
     * and applied only when its index equals expectedChunk. Chunks arriving as 1, 0, 2 apply 0 and
     * 1 when 0 arrives, then 2.
     */
    private void receiveTrackChunk(byte[] buf) {

                byte index = buf[0];
                if (index == 0) {
                    // Chunk 0 starts a new stroke and drops the live points addPointToLine
                    // collected from 0xF messages, so the reliable copy replaces them.
                    currentStroke.clear();
                }
                pendingChunks.put(index, buf);
        while (pendingChunks.containsKey(expectedChunk)) {
            ByteBuffer wrapped = ByteBuffer.wrap
                    (pendingChunks.get(expectedChunk), 1,pendingChunks.get (expectedChunk).length - 1);
            // Each point takes 8 bytes; stopping at one remaining byte leaves the trailer for the
            // check below.
            while (wrapped.remaining() > 1) {
                float x = wrapped.getFloat();
                float y = wrapped.getFloat();
                currentStroke.add(new PointF(x, y));
            }
            pendingChunks.remove(expectedChunk);
            // The final chunk hands the stroke to handleTrackStroke while the track is drawn, or
            // to processMove during a race.
            if (wrapped.get() == 0x11) {
                if (trackModel == null) {
                    handleTrackStroke(currentStroke);
                    currentStroke.clear();
                } else {
                    processMove(currentStroke);
                }
                expectedChunk = 0;
            } else {
                expectedChunk++;
            }
        }
    }
    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
            updateRoomState(room);
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
            updateRoomState(room);
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
        updateRoomState(room);
    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds) {
            updateRoomState(room);
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
            handlePeersLeft(room,participantIds);
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {
            handlePeersLeft(room,participantIds);
    }
    private void handlePeersLeft(Room room, List<String> participantIds) {
        // Ignores departures of IDs that aren't in the current player list.
        if (participants == null) return;
        boolean affectsGame = false;
        for (int i = 0; i < participants.size(); i++) {
            if (participantIds.contains(participants.get(i).getParticipantId())) {
                affectsGame = true;
            }
        }
        if (!affectsGame) return;
        if(room!=null) {
            roomId=room.getRoomId();
        }
        // Play continues only on the game screen with a room; otherwise this device leaves too.
        if (room != null && participants != null && currentScreen == R.id.screen_game) {
            ArrayList<Integer> tempMoveCounts = new ArrayList<Integer>();
            ArrayList<PointF> tempEndPoints = new ArrayList<PointF>();
            ArrayList<Boolean> tempHasLines = new ArrayList<Boolean>();
            // Per-player state is copied into lists indexed like participants, so one index
            // removes a player from all of them together.
            for (int i = 0; i < playerCount; i++) {
                tempMoveCounts.add(moveCounts[i]);
                tempEndPoints.add(lastEndPoints[i]);
                tempHasLines.add(playerHasLine[i]);
            }
            for (int i = 0; i < participants.size(); i++) {
                if (participantIds.contains(participants.get(i).getParticipantId())) {
                    showToast(participants.get(i).getDisplayName() +
                            getString(R.string.textOnlineLeftTheGame));
                    participants.remove(i);
                    tempMoveCounts.remove(i);
                    tempEndPoints.remove(i);
                    tempHasLines.remove(i);
                    boardRenderer.removePlayer(i);
                    // Removing a player before the current one shifts the current player down.
                    // Example: players 0, 1, 2 with current 2; if 1 leaves, current becomes 1.
                    if (i < currentPlayer) {
                        currentPlayer -= 1;
                    }
                    // Revisits the same index, which now holds the next participant.
                    i--;
                }
            }
            moveCounts = new int[tempMoveCounts.size()];
            lastEndPoints = new PointF[tempEndPoints.size()];
            playerHasLine = new boolean[tempHasLines.size()];
            for (int i = 0; i < tempMoveCounts.size(); i++) {
                moveCounts[i] = tempMoveCounts.get(i);
                lastEndPoints[i] = tempEndPoints.get(i);
                playerHasLine[i] = tempHasLines.get(i);
            }
            playerCount = participants.size();
            // Wraps a current index that fell off the end, e.g. current 2 of 3 when player 2
            // leaves becomes 2 % 2 = 0.
            currentPlayer %= playerCount;
            if (trackModel != null) {
            boardRenderer.clearCanvas();
            boardRenderer.drawLasso(trackModel);
            // Redraws the other players' strokes first and the current player's last, so the
            // current stroke lies on top.
            for (int i = currentPlayer + 1; i < playerCount; i++) {
                boardRenderer.drawStroke(i,false);
            }
            for (int i = 0; i <=currentPlayer; i++) {
                boardRenderer.drawStroke(i,false);
            }
            // A current player with no moves yet gets the line from the lasso drawn again.
            if (moveCounts[currentPlayer] == 0) {
                boardRenderer.drawLassoLine(currentPlayer, trackModel);
            }
            }
            if (roundFinished) {
                // Buttons are re-enabled and then showResultLayout dims them again for non-hosts,
                // so host status is judged against the shrunken list.
                againLayout.setAlpha(1f);
                newTrackLayout.setAlpha(1f);
                againLayout.setClickable(true);
                newTrackLayout.setClickable(true);
                showResultLayout();
            } else {
                showDrawHint();
                updatePlayerLabel();
                // A removal that wraps the turn to player 0 while any line exists ends the race.
                if (currentPlayer == 0 && hasAnyLine()) {
                    finishRace();
                }
            }
            boardView.invalidate();
        } else {
            leaveRoom();
        }
    }
    @Override
    protected void addPointToLine(PointF p) {
        super.addPointToLine(p);
        // Also records the point in currentStroke, which tickCountdown checks and
        // receiveTrackChunk rebuilds.
        currentStroke.add(p);
    }
    @Override
    public void onStart() {
        // Starts on the wait screen; a connected client goes straight to the menu, otherwise
        // onConnected or onConnectionFailed picks the next screen.
        switchToScreen(R.id.screen_wait);
        if (apiClient != null && apiClient.isConnected()) {
            showMainMenu();
        } else {
            apiClient.connect();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MAINSCREEN flag stored by onNewIntent shows the menu and is removed so later resumes
        // don't repeat it.
        if(getIntent().getBooleanExtra("MAINSCREEN", false)){
            showMainMenu();
            getIntent().removeExtra("MAINSCREEN");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client is built before super.onCreate; connecting happens in onStart.
        GoogleApiClient.Builder builder =
                new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(Games.API);
        builder.addScope(Games.SCOPE_GAMES);
        apiClient = builder.build();

        super.onCreate(savedInstanceState);
        Typeface tf = Typeface.createFromAsset(getAssets(), "3Dumb.ttf");
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "2Dumb.ttf");
        Typeface tf2 = Typeface.createFromAsset(getAssets(), "underwood.ttf");
        titleLabel = findViewById(R.id.textTitle);
        titleLabel.setTypeface(tf);
        subtitleLabel = findViewById(R.id.textTitle1);
        subtitleLabel.setTypeface(tf);
        minusLabel = findViewById(R.id.textMinus);
        minusLabel.setTypeface(tf1);
        countdownLabel = findViewById(R.id.textCountdown);
        countdownLabel.setTypeface(tf2);
        signInLabel = findViewById(R.id.textSignIn);
        signInLabel.setTypeface(tf1);
        waitLabel = findViewById(R.id.textWait);
        waitLabel.setTypeface(tf1);
        modeLabel = findViewById(R.id.textModus);
        modeLabel.setTypeface(tf1);
        seeInvitesLabel = findViewById(R.id.textSeeInvitations);
        seeInvitesLabel.setTypeface(tf1);
        inviteLabel = findViewById(R.id.textInvite);
        inviteLabel.setTypeface(tf1);
        plusLabel = findViewById(R.id.textPlus);
        plusLabel.setTypeface(tf1);
        playersLabel = findViewById(R.id.textPlayers);
        playersLabel.setTypeface(tf1);
        viewSwitcher = findViewById(R.id.viewswitcher);
        // Slide animations used when switching between the quick-game and friends panels.
        inAnimation = AnimationUtils
                .loadAnimation(this, android.R.anim.slide_in_left);
        outAnimation = AnimationUtils
                .loadAnimation(this, android.R.anim.slide_out_right);
        viewSwitcher.setInAnimation(inAnimation);
        viewSwitcher.setOutAnimation(outAnimation);
        updatePlayerCount();
        hideSystemUi();
    }
    @Override
    public void onStop() {
        // Stopping always leaves the room and lets the screen turn off, then shows the wait or
        // sign-in screen by connection state.
        leaveRoom();
        allowScreenOff();
        switchToScreen((apiClient!=null&&apiClient.isConnected())?
                R.id.screen_wait:R.id.screen_sign_in);
        super.onStop();
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Float x = event.getX();
        Float y = event.getY();
        // Divides by scaleX and scaleY to turn view coordinates into board coordinates, which is
        // the form sent to peers.
        x /= scaleX;
        y /= scaleY;
        int eventCode = event.getAction();
        PointF p = new PointF(x, y);
            // After a race, touches only highlight points on the board.
            if (roundFinished) {
                boardRenderer.drawHighlight(p);
                boardView.invalidate();
            } else {
                // While the track is drawn only the host draws; each point goes out live and is
                // also recorded for the chunked copy.
                if (trackModel == null) {
                    if (isHost()) {
                        sendPoint(x, y);
                        handleDrawTouch(p,eventCode);
                        touchXs.add(x);
                        touchYs.add(y);
                    }
                } else{
                    // During a race only the player whose turn it is draws, and points are sent
                    // and recorded only while strokeActive is set.
                    if (isMyTurn()) {
                        handleRaceTouch(p, eventCode);
                        if(strokeActive){
                            sendPoint(x, y);
                            touchXs.add(x);
                            touchYs.add(y);
                        }
                    }
        }
    }
        // Lifting the finger sends the recorded gesture reliably in chunks and clears it for the
        // next gesture.
        if(eventCode==MotionEvent.ACTION_UP) {
            if (!touchXs.isEmpty()) {
                sendTrackPoints(touchXs, touchYs);
                touchYs.clear();
                touchXs.clear();
            }
        }
            // Returning true keeps the rest of the gesture coming to this listener.
            return true;
        }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the game screen leaves the room; on other screens it falls through to
        // onBackPressed, which brings MainActivity to front.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && currentScreen == R.id.screen_game) {
            leaveRoom();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onClickRaceAgain(View view) {
        if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
        // Sends 4 so every peer restarts too. adClickCount alternates: the first press raises 0 to
        // 1 with no ad; the next press with a loaded ad shows it, resets to 0 and sets 25 seconds.
        sendCommand((byte)0x4);
        if (adClickCount == 1&&interstitial.isLoaded()) {
            interstitial.show();
            countdownSeconds = 25;
            adClickCount = 0;
        } else {
            if(adClickCount==0) adClickCount += 1;
        }
        restartRace();
    }

    @Override
    public void onClickNewTrack(View view) {
        if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
        // Sends 5 so every peer starts a new track too, with the same ad alternation as race-again
        // but no countdown change.
        sendCommand((byte)0x5);
        if (adClickCount == 1&&interstitial.isLoaded()) {
            interstitial.show();
            adClickCount = 0;
        } else {
            if(adClickCount==0) adClickCount += 1;
        }
        newTrack();
    }
   @Override
    public void onClickChangeRaceDirection(View view) {
        // Only the host changes direction; the change is applied locally and sent as 0x1e.
        if(isHost()) {
            changeRaceDirection();
            sendCommand( (byte)0x1e);
        }
    }
    void tickCountdown() {
        // Counts down only during a race and stops at 0. The label appears when the count reaches
        // 15 or 24, the first tick after 16 or 25 was set.
        if(trackModel!=null&&countdownSeconds>0) {
            countdownSeconds--;
            if(countdownSeconds==15||countdownSeconds==24) {
                findViewById(R.id.textCountdown).setVisibility(View.VISIBLE);
            }
        }
        ((TextView) findViewById(R.id.textCountdown)).setText("0:"
                 + (countdownSeconds < 10 ? "0" : "")
                + String.valueOf(countdownSeconds));
         // At 0 the player whose turn it is passes the turn to everyone with 0xA, but only if no
         // stroke has been started.
         if(countdownSeconds==0&&isMyTurn()) {
             if(currentStroke.isEmpty()) {
                 sendCommand((byte)0xA);
                 nextPlayer();
             }
         }
     }

     void allowScreenOff() {

         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     }

     void keepScreenOn() {

         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     }
     void switchToScreen(int screenId) {
         // The button sound plays only when entering the game screen from another screen.
         if ((currentScreen != screenId) && screenId == R.id.screen_game
                 && MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
        for (int id : screenIds) {
            findViewById(id).setVisibility(screenId == id ? View.VISIBLE
                    : View.GONE);
        }
        currentScreen = screenId;
    }
     void showMainMenu() {
        // Shows the menu when connected, otherwise the sign-in screen.
        switchToScreen((apiClient != null && apiClient.isConnected()) ?
                                R.id.screen_main : R.id.screen_sign_in
        );
    }

     public void onClickSignIn(View view) {
        if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
        switchToScreen(R.id.screen_main );
        // Marks the sign-in as user-started, so onConnectionFailed starts a resolution if this
        // connect fails.
        signInRequested = true;
        apiClient.connect();
        }

     public void onClickSignOut(View view) {
        if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
        // Clearing the flag keeps a later connection failure from opening a resolution.
        signInRequested = false;
        Games.signOut(apiClient);
        apiClient.disconnect();
        switchToScreen(R.id.screen_sign_in);
     }
     void startQuickGame() {
        // Auto-matches exactly opponentCount other players, e.g. 2 opponents gives a 3-player
        // room.
        int minAutoPlayers = opponentCount;
        int maxAutoPlayers = opponentCount;

        Bundle autoMatchCriteria = RoomConfig
                .createAutoMatchCriteria(minAutoPlayers, maxAutoPlayers,0L);
        RoomConfig.Builder builder = RoomConfig.builder(this);
        builder.setRoomStatusUpdateListener(this);
        builder.setMessageReceivedListener(this);
        builder.setAutoMatchCriteria(autoMatchCriteria);
        switchToScreen(R.id.screen_wait);
        keepScreenOn();
        resetRoundState();
        Games.RealTimeMultiplayer.create(apiClient, builder.build());
    }
    void acceptInvitation(String id) {
        // Joins the invited room with this instance as listener; onJoinedRoom follows.
        RoomConfig.Builder builder = RoomConfig.builder(this);
        builder.setInvitationIdToAccept(id);
        builder.setRoomStatusUpdateListener(this);
        builder.setMessageReceivedListener(this);
        switchToScreen(R.id.screen_wait);
        keepScreenOn();
        resetRoundState();
        Games.RealTimeMultiplayer.join(apiClient, builder.build());
    }

 public void onClickInvite(View view) {
        if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
        // The picker allows 1 to 3 opponents; its result arrives with request code 10000.
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(apiClient, 1,
                3);

        switchToScreen(R.id.screen_wait);
        startActivityForResult(intent, 10000);
    }

 public void onClickSeeInvitations(View view) {
     if (MainActivity.menuSoundsEnabled)  MainActivity.playButtonSound();
     // Its result arrives with request code 10001 and is handled by onInvitationSelected.
     Intent intent = Games.Invitations
             .getInvitationInboxIntent(apiClient);
     switchToScreen(R.id.screen_wait);
     startActivityForResult(intent, 10001);
    }

}
