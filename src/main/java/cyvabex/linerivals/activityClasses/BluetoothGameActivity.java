/*
 * Two-device version of LocalGameActivity over the BluetoothService created in
 * BluetoothSettingsActivity. localPlayerId, from the ex_plid extra, decides roles: player 0 is the
 * host and alone draws the track, changes direction and starts races or tracks, while either side
 * races on its own turn. Local touches are applied, then sent with sendPosition, and
 * processMessage replays the opponent's positions and single-byte commands: 4 race again, 5 new
 * track, 6 left, 20 pass turn, 21 finish turn, 30 direction, 55 delete track, 100 exit. The
 * connection and localPlayerId are set before super.onCreate runs.
 */
package cyvabex.linerivals.activityClasses;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.bluetooth.BluetoothService;
import cyvabex.linerivals.R;

public class BluetoothGameActivity extends LocalGameActivity {


    /**
     * 0 means host. After a round the sole winner becomes 0 and the loser 1, and on a tie the host
     * may swap both roles with message 20.
     */
    private int localPlayerId;

    private BluetoothService connection;

    /**
     * One-byte scratch buffer for commands; every sender sets index 0 just before write.
     */
    private byte[] messageBuffer = new byte[1];

    private final Handler messageHandler = new GameMessageHandler(this);


    @Override
    protected void resetGame(boolean deleteTrack) {
        // Restores the again and new-track buttons that showResultLayout dims on the client, since
        // this device may be host now.
        super.resetGame(deleteTrack);

        againLayout.setClickable(true);
        newTrackLayout.setClickable(true);
        againLayout.setAlpha(1f);
        newTrackLayout.setAlpha(1f);

    }

    @Override
    protected void finishRace(){
        roundFinished = true;
        boardView.setImageBitmap(baseBitmap);
        // Everyone whose playerHasLine flag is still set counts as a winner; exactly one id is a
        // win, and zero or several ids are handled as a tie.
        ArrayList<Integer> winnerIds = new ArrayList<>();
        for (int i = 0; i < playerCount;i++){
            if (playerHasLine[i]){
                winnerIds.add(i);
            }
        }

        if (MainActivity.gameSoundsEnabled) {
            this.soundPool.play(tieSound, 1f, 1f, 0, 0, 1f);
            Log.d("SOUNDTEST", "");
        }

        showWinner(winnerIds);

        // Each device applies this rule itself, so nothing is sent: the winner takes id 0 and the
        // other id 1, and the renderer refreshes only when the id changes.
        if (winnerIds.size() == 1){

            if(localPlayerId == winnerIds.get(0)){

                if (localPlayerId != 0){
                    localPlayerId = 0;
                    this.boardRenderer.refresh(new byte[]{});
                }

            } else {

                if (localPlayerId != 1){
                    localPlayerId = 1;
                    this.boardRenderer.refresh(new byte[]{});
                }
            }

        } else {
            // On a tie only the host decides; the client returns before showResultLayout and shows
            // it once message 20 or 21 arrives.
            if (!isHost()){
                // exit method, as game is over. No change of player.
                return;
            }

            // An even stroke count swaps roles and sends 20, an odd one keeps them and sends 21;
            // with two players the host becomes (0 + 1) % 2 = 1.
            if (this.currentStroke.size() % 2 == 0){
                this.messageBuffer[0] = (byte) 20;
                localPlayerId = (localPlayerId + 1) % this.playerCount;
                this.boardRenderer.refresh(new byte[]{});
            } else {
                this.messageBuffer[0] = (byte) 21;
            }
            this.connection.write(this.messageBuffer);
        }

        showResultLayout();


    }

    @Override
    protected void showWinner(ArrayList<Integer> winnerIds) {
        if (winnerIds.size() == 1) {

            // Win or loss is worded from this device's view and coloured with the winner's colour.
            if(localPlayerId == winnerIds.get(0)) {
                this.winText.setText(R.string.textYouWon);
            } else {
                this.winText.setText(R.string.textOpponentWon);
            }
            this.winText.setTextColor(boardRenderer.colorAt(winnerIds.get(0)));
        } else {
            this.winText.setText(R.string.textGameTie);
            this.winText.setTextColor(Color.rgb(66, 200, 250));
        }
    }

    @Override
    protected void newTrack(){
        setDrawTrackLabel();
        super.newTrack();
    }

    @Override
    protected void updatePlayerLabel(){
        if (this.trackModel != null){
            if (isMyTurn()){
                this.playerText.setText(R.string.textYourTurn);
            } else {
                this.playerText.setText(R.string.textBluetoothOpponentsTurn);
            }
        } else {
            this.playerText.setText("");
        }


        this.playerText.setTextColor(this.boardRenderer.colorAt(this.currentPlayer));
    }

    @Override
    protected void showResultLayout(){

        // Only the host may start another race or track, so the client sees those buttons dimmed
        // and unclickable until resetGame restores them.
        if (!isHost()){
            // Local player can't start new race/track
            this.againLayout.setClickable(false);
            this.newTrackLayout.setClickable(false);
            this.againLayout.setAlpha(0.4f);
            this.newTrackLayout.setAlpha(0.4f);

        }

        super.showResultLayout();
    }

    @Override
    protected void showDrawHint(){

        if (isHost()) {
            this.drawTrackText.setText(R.string.drawTrack);
        } else {
            this.drawTrackText.setText(R.string.drawTrackOpponent);
        }
        super.showDrawHint();
    }

    @Override
    public void onBackPressed() {
        // Sends 6 so the opponent closes too; the view drops its drawable before the bitmaps are
        // recycled so it never draws a recycled bitmap.
        this.messageBuffer[0] = (byte) 6;
        this.connection.write(messageBuffer);

        this.boardView.setImageDrawable(null);
        this.baseBitmap.recycle();
        this.lineBitmap.recycle();

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        // Takes over the lobby's connection and routes its incoming messages to this screen's
        // handler.
        this.connection = BluetoothSettingsActivity.connection;
        this.connection.setHandler(this.messageHandler);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without the extra localPlayerId stays 0, making this device the host.
            if (extras.containsKey("ex_plid")) {
                localPlayerId = extras.getInt("ex_plid");
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClickChangeRaceDirection(View view){

        // Only the host changes direction; the client follows when message 30 arrives.
        if (isHost()) {

            changeRaceDirection();

            this.messageBuffer[0] = (byte) 30;
            this.connection.write(messageBuffer);
        }

    }

    @Override
    public void onClickDeleteTrackLine(View view){

        // deleting track
        if (this.trackModel == null){
            // Without a track model the button cancels the track being drawn, host only, and sends
            // 55 so the client cancels too; otherwise it removes the last line locally and sends
            // nothing.
            if (isHost()) {

                this.messageBuffer[0] = (byte) 55;
                this.connection.write(this.messageBuffer);

                cancelTrackDraw();
            }
        } else {
            // deleting lines
            deleteLastLine();
        }


    }

    @Override
    public void onClickExit(View view) {

        // Sends 100 before stopAll closes the shared connection, so the opponent is told to exit.
        this.messageBuffer[0] = (byte) 100;
        this.connection.write(this.messageBuffer);

        if (interstitial.isLoaded()) {
            interstitial.show();
        }

        if (this.connection != null) {
            this.connection.stopAll();
        }

        this.finish();
    }

    @Override
    public void onClickNewTrack(View view) {

        this.messageBuffer[0] = (byte) 5;
        this.connection.write(this.messageBuffer);

        if (MainActivity.menuSoundsEnabled) {
            MainActivity.playButtonSound();
        }

        // Ad pacing: the first click raises adClickCount to 1 and the next shows the interstitial
        // and resets it to 0; if no ad is loaded the count stays 1 and the next click tries again.
        if (this.adClickCount == 1) {

            if (interstitial.isLoaded()) {
                interstitial.show();
                this.adClickCount = 0;
            }

        } else {
            if (this.adClickCount == 0) {
                this.adClickCount++;
            }
        }
        newTrack();
    }

    @Override
    public void onClickRaceAgain(View view) {

        // Sends 4 so the opponent restarts the race too; ad pacing matches onClickNewTrack.
        this.messageBuffer[0] = (byte) 4;
        this.connection.write(this.messageBuffer);

        if (MainActivity.menuSoundsEnabled) {
            MainActivity.playButtonSound();
        }

        if (this.adClickCount == 1) {

            if (interstitial.isLoaded()) {
                interstitial.show();
                this.adClickCount = 0;
            }

        } else {
            if (this.adClickCount == 0) {
                this.adClickCount++;
            }
        }
        restartRace();
    }

    @Override
    public void onStop(){

        // Any stop, such as going to the background, sends 6 and ends the game on both devices.
        this.messageBuffer[0] = (byte) 6;

        this.connection.write(this.messageBuffer);

        super.onStop();
        this.finish();
    }

    @Override
    public boolean onTouch(View view, MotionEvent touch) {

        // Positions are divided by scaleX and scaleY, and these unscaled values are what
        // sendPosition transmits.
        float x = touch.getX() / scaleX;
        float y = touch.getY() / scaleY;
        int action = touch.getAction();

        PointF touchPos = new PointF(x, y);

        // After a round, touches only move a local highlight and are not sent.
        if (this.roundFinished) {
            this.boardRenderer.drawHighlight(touchPos);
            this.boardView.invalidate();
        } else {


            // The track is drawn by the host only and lines by the player on turn; blocked touches
            // still return true so they stay consumed.
            if (this.trackModel == null) {
                // drawing race track
                if (!isHost()){
                    //not your turn
                    return true;
                }
                // Checking player's own strokes
                handleDrawTouch(touchPos, action);
            } else {
                if (!isMyTurn()){
                    //not your turn
                    return true;
                }
                // Checking player's own strokes
                handleRaceTouch(touchPos, action);

            }
            this.connection.sendPosition(x, y, action);

        }
        return true;
    }

    /**
     * Values 0, 1 and 2 from byteAt match MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE and
     * mark a position message; every other handled value is one of the commands written from
     * messageBuffer. Opponent positions skip the turn checks, which the sender already applied.
     */
    void processMessage(byte[] buffer, int bufferSize){

        if (this.connection.byteAt(buffer, bufferSize) == 2
                || this.connection.byteAt(buffer, bufferSize) == 0
                || this.connection.byteAt(buffer, bufferSize) == 1){
            // Message: changing position

            ByteBuffer bb = ByteBuffer.wrap(buffer);
            // ByteBuffer reads big-endian by default, so x, y and the action byte come from
            // offsets 0, 4 and 8.
            float x = bb.getFloat();
            float y = bb.getFloat();
            byte action = bb.get();
            PointF touchPos = new PointF(x, y);

            // Checking opponent's strokes
            if (this.trackModel == null){
                // drawing race track
                handleDrawTouch(touchPos, action);
            } else {
                //drawing lines on race track
                handleRaceTouch(touchPos, action);
            }

        } else if (this.connection.byteAt(buffer, bufferSize) == 30) {
            // Message: changing race direction
            changeRaceDirection();

        } else if (this.connection.byteAt(buffer, bufferSize) == 5){
            // Message: Start new track
            if (this.adClickCount == 1) {

                if (interstitial.isLoaded()) {
                    interstitial.show();
                    this.adClickCount = 0;
                }

            } else {
                if (this.adClickCount == 0) {
                    this.adClickCount++;
                }
            }
            // Runs the same ad pacing as onClickNewTrack first, so the receiving side counts new
            // tracks too.
            newTrack();

        } else if (this.connection.byteAt(buffer, bufferSize) == 4) {
            // Message: start race again

            if (this.adClickCount == 1) {

                if (interstitial.isLoaded()) {
                    interstitial.show();
                    this.adClickCount = 0;
                }

            } else {
                if (this.adClickCount == 0) {
                    this.adClickCount++;
                }
            }

            restartRace();

        } else if (this.connection.byteAt(buffer, bufferSize) == 6){
            // Message: opponent exited game
            finish();

        }  else if (this.connection.byteAt(buffer, bufferSize) == 100){
            // Message: user wants to exit game
            if (interstitial.isLoaded()) {
                interstitial.show();
            }

            finish();

        } else if (this.connection.byteAt(buffer, bufferSize) == 55){
            // Message: user deleted draw track

            cancelTrackDraw();

        } else if (this.connection.byteAt(buffer, bufferSize) == 20){
            //Message: Passing turn to other player
            localPlayerId = (localPlayerId +1)% this.playerCount;
            this.boardRenderer.refresh(new byte[]{});

            // The client mirrors the host's swap from finishRace, with two players (1 + 1) % 2 =
            // 0, and now shows the result layout it skipped.
            showResultLayout();

        } else if (this.connection.byteAt(buffer, bufferSize) == 21){
            //Message: Finish the turn
            showResultLayout();

        }
    }

    private boolean isHost(){
        return (this.localPlayerId == 0);
    }

    private boolean isMyTurn(){
        return (this.localPlayerId == this.currentPlayer);
    }

    /**
     * Same hint text as showDrawHint; newTrack sets it before the base class starts the new track.
     */
    protected void setDrawTrackLabel(){
        if (isHost()){
            this.drawTrackText.setText(R.string.drawTrack);
        } else {
            this.drawTrackText.setText(R.string.drawTrackOpponent);
        }
    }
}
