/*
 * Runs a local pass-and-play line race on one touch screen: players first draw two closed loops
 * that become a track, then take turns drawing freehand moves around it. Every touch is scaled
 * into an 800 by 480 board space, and onTouch sends it either to the track-drawing path
 * (handleDrawTouch, processTrackStroke, handleTrackStroke) or to the race path (handleRaceTouch,
 * isValidStart, processMove, then acceptMove, finishMove or drawStroke, then nextPlayer). A
 * LassoPath built from the two loops holds the track geometry and answers the crossing and hit
 * tests. A CanvasRenderer paints onto two screen-sized bitmaps, and the board view is switched
 * between them. Per-player arrays of move counts, last end points and finish flags are shared by
 * these methods and rebuilt by resetGame; the result screen offers a rematch, a new track or exit,
 * with interstitial ads shown on some of these clicks.
 */
package cyvabex.linerivals.activityClasses;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import app.geometry.GeometryUtils;
import app.lasso.model.LassoPath;
import app.lasso.render.CanvasRenderer;
import app.lasso.render.Renderer;
import cyvabex.linerivals.R;

/**
 * Holds all game state in fields that resetGame resets together; a null trackModel means the track
 * is still being drawn, roundFinished means the result screen is up, and onTouch picks its mode
 * from these two.
 */
public class LocalGameActivity extends Activity implements View.OnTouchListener{

    //views
    protected ImageView boardView;
    protected TextView playerText;
    protected TextView winText;
    protected TextView drawTrackText;
    protected TextView raceAgainText;
    protected TextView newTrackText;
    protected TextView exitText;
    protected View againLayout;
    protected View newTrackLayout;
    protected View exitLayout;
    protected ImageButton directionButton;
    protected ImageButton deleteButton;

    //for both views
    protected Canvas baseCanvas;
    /**
     * The renderer is given both canvases; the view shows lineBitmap while a race move is being
     * drawn and baseBitmap otherwise.
     */
    protected Canvas lineCanvas;
    protected Bitmap baseBitmap;
    protected Bitmap lineBitmap;
    // rendering/model
    protected Renderer boardRenderer;
    /**
     * Null until two valid loops have been drawn; a non-null track switches touches from track
     * drawing to racing, and resetGame(true) sets it back to null.
     */
    protected LassoPath trackModel;
    /**
     * Points of the touch stroke in progress, in board units; cleared at the end of each track
     * stroke and when the turn passes.
     */
    protected ArrayList<PointF> currentStroke;
    /**
     * The two accepted loops of the track being drawn; processTrackStroke truncates and closes
     * both before one becomes the outline and the other the inner edge.
     */
    protected ArrayList<PointF> firstStroke;
    protected ArrayList<PointF> secondStroke;

    //track draw phase
    protected int drawState;

    //game data
    protected int playerCount;
    protected int currentPlayer;
    /**
     * True for each player whose move hit the finish line; finishRace lists exactly these players
     * as winners.
     */
    protected boolean[] playerHasLine;
    protected boolean roundFinished;
    /**
     * An entry stays null until that player's first accepted move, which is why isValidStart tests
     * the move count before it uses the entry.
     */
    protected PointF[] lastEndPoints; //last end points of the players
    /**
     * Counts only accepted and finishing moves; zero means the player's next move must start
     * behind the line and is clipped by the track.
     */
    protected int[] moveCounts;     //counts of moves
    /**
     * Set while the turn is handed over and the line ring is redrawn after a delay; while set, the
     * race direction cannot be changed.
     */
    protected boolean turnPending;
    protected boolean hasChanges=false;

    protected int tieSound;


    //touch input state
    final Handler handler = new Handler();
    /**
     * True once an ACTION_DOWN has passed isValidStart; until then race touches are ignored.
     */
    protected boolean strokeActive;
    protected PointF lastPoint;
    /**
     * Number of rejected strokes drawn since the last reset or deletion; the delete button acts
     * only while it is above zero.
     */
    protected int strokeCount = 0;

    //race direction
    protected int raceDirection;

    /**
     * Size of the board space that all game coordinates live in; touches are divided by scaleX and
     * scaleY to reach it.
     */
    protected final int BASE_WIDTH = 800;
    protected final int BASE_HEIGHT = 480;
    //sound
    protected SoundPool soundPool;
    protected int tieSoundId;

    protected int validMoveSound;
    protected int invalidMoveSound;
    protected int trackReadySound;
    protected int changeDirectionSound;
    protected int deleteLineSound;
    protected int crossedSound;

    //Ad
    protected InterstitialAd interstitial;
    /**
     * Alternates between 0 and 1 over rematch and new-track clicks, so only every second click
     * tries to show an ad.
     */
    protected int adClickCount;

    protected ObjectAnimator directionAnimation;

    //layout proportional resizing
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Screen pixels per board unit on each axis, set once in onCreate; the axes scale separately,
     * so the board is stretched to the screen's shape.
     */
    protected float scaleX;
    protected float scaleY;

    /**
     * Opens the tutorial screen at the given page; the pages are opened at fixed points of the
     * first game.
     */
    private void openTutorial(int page)  {
        Intent tutorial = new Intent(this, TutorialActivity.class);
        tutorial.putExtra("page", page);
        startActivity(tutorial);
    }


    /** reaction to changing race direction */
    protected void changeRaceDirection(){
        // Ignored while a turn is being handed over; before the track exists the toggle is always
        // allowed, and its value is later passed to the new LassoPath.
        if (isTurnReady() ){
            if (MainActivity.gameSoundsEnabled)
                playSound(changeDirectionSound);
            // raceDirection flips between 1 and 0, and an existing track is given the same value
            // through setSide.
            if (raceDirection ==1){
                raceDirection =0;
                if (trackModel !=null) trackModel.setSide(0);

                directionAnimation = ObjectAnimator.ofFloat(directionButton, "rotationY", 0.0f, 360f);
                directionAnimation.setDuration(2000);                        //duration is in milliseconds
                directionAnimation.setRepeatCount(0);
                directionAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                directionAnimation.start();
                // Starting the 0 to 360 animation at its midpoint turns the button from about 180
                // to 360 degrees in the last second, since the accelerate-decelerate curve is at
                // half its travel at half its time; this undoes the 0 to 180 turn of the other
                // branch.
                directionAnimation.setCurrentPlayTime(1000);
            }
            else{
                directionAnimation = ObjectAnimator.ofFloat(directionButton, "rotationY", 0.0f, 180f);
                directionAnimation.setDuration(1000);                        //duration is in milliseconds
                directionAnimation.setRepeatCount(0);
                directionAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                directionAnimation.start();
                raceDirection =1;
                if (trackModel !=null) trackModel.setSide(1);
            }

        }
    }

    /** draw a stroke that is not a valid move */
    protected void drawStroke(ArrayList<PointF> points){
        // Counts the rejected stroke so deleteLastLine can erase it, and draws it with the false
        // flag used for strokes that are not valid moves.
        strokeCount++;
        boardRenderer.drawFreehand(points, currentPlayer, false);
        // No rejection sound plays when this stroke is the last of a round that someone finished,
        // because finishRace plays its own sound right after.
        if (MainActivity.gameSoundsEnabled && (!hasAnyLine() || currentPlayer+1 != playerCount))
            soundPool.play(invalidMoveSound, 1f, 1f, 0, 0, 1f);
    }

    /**
     * reset game state and redraw UI
     * @param deleteTrack if true, also delete track
     */
    protected void resetGame(boolean deleteTrack){
        // Rebuilds every per-player array at the current playerCount and returns to turn one with
        // no active stroke; drawState 0 means any following track stroke is taken as a first loop.
        boardView.setAlpha(1f);
        roundFinished = false;
        lastEndPoints = new PointF[playerCount];
        moveCounts = new int[playerCount];
        playerHasLine = new boolean[playerCount];
        currentPlayer = 0;
        currentStroke.clear();
        lastPoint = null;
        strokeActive = false;
        strokeCount = 0 ;
        drawState =0;
        turnPending =false;
        directionButton.setAlpha(1f);
        boardRenderer.reset();
        // With deleteTrack the players go back to track drawing and the delete button shows its
        // cancel icon; otherwise the same track is repainted with the first player's line ring.
        if (deleteTrack) {
            trackModel = null;
            deleteButton.setImageResource(R.drawable.cancel);
            deleteButton.setAlpha(0.3f);
            showDrawHint();
        }else {
            boardRenderer.drawLasso(trackModel);
            boardRenderer.drawLassoLine(currentPlayer, trackModel);
            deleteButton.setAlpha(0.5f);
        }
        updatePlayerLabel();
        showGameLayout();
        boardView.setImageBitmap(baseBitmap);
        boardView.invalidate();
    }

    /**
     * Decides whether an ACTION_DOWN may start a move. The first move must start past the line;
     * later moves must start within 20 board units of the player's last end point, and the gap
     * from that point must neither cross the track nor hit a line. Example: last end (300,200) and
     * touch (310,212) are about 15.6 apart, so the touch is allowed if the gap is clear.
     */
    protected boolean isValidStart(PointF point) {
        ArrayList<PointF> move = new ArrayList<PointF>();
        // Before the first move this end point is still null; each check below tests the move
        // count first, so the list is never measured then.
        move.add(lastEndPoints[currentPlayer]);
        move.add(point);

        // after the first move, the way from the last end point must not cross or hit a line
        if (moveCounts[currentPlayer] > 0 && trackModel.findAllCrossings(move))
            return false;
        if (moveCounts[currentPlayer] > 0 && trackModel.findLineHit(move) != 0)
            return false;

        // the first move starts behind the line, later moves start near the last end point
        if (moveCounts[currentPlayer] == 0 && trackModel.isPastLine(point))
            return true;
        return moveCounts[currentPlayer] > 0
                && GeometryUtils.distance(point, lastEndPoints[currentPlayer]) < 20;
    }

    /**
     * Race-mode touch handler: points are drawn only after a valid start, collected into
     * currentStroke and handed to processMove on release.
     */
    protected void handleRaceTouch(PointF point, int action) {
        // Runs before the switch so each MOVE and UP point of an active stroke is drawn as a
        // segment from the previous point.
        if (strokeActive)
            addPointToLine(point);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //check if can be started from that place
                if (isValidStart(point)) {
                    strokeActive = true;
                    currentStroke.add(point);
                    // Shows lineBitmap, the canvas that the move's colored segments are drawn
                    // onto.
                    boardView.setImageBitmap(lineBitmap);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokeActive)
                    currentStroke.add(point);
                break;
            case MotionEvent.ACTION_UP:
                if (strokeActive) {
                    currentStroke.add(point);
                    processMove(currentStroke);
                }
                break;
        }
    }

    protected void showToast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
        // Centres the toast text when the toast has a view and its message view can be found.
        if ( v != null) v.setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * Erases rejected strokes by repainting the track and then each player's strokes with the
     * false flag, players after the current one first and then player 0 through the current one,
     * so the current player's strokes are painted last.
     */
    protected void deleteLastLine() {
        if (strokeCount > 0) {
            if (MainActivity.gameSoundsEnabled)
                playSound(deleteLineSound);
            boardRenderer.drawLasso(trackModel);
            //redraw everyone elses lines
            for (int i = currentPlayer+1; i < playerCount; i ++)
                boardRenderer.drawStroke(i, false);

            //redraw own lines
            for (int i = 0; i <= currentPlayer; i ++)
                boardRenderer.drawStroke(i, false);

            //redraw line ring
            if (moveCounts[currentPlayer] == 0)
                boardRenderer.drawLassoLine(currentPlayer, trackModel);

            boardView.invalidate();
            // Resetting the count stops the button from acting until another stroke is rejected.
            strokeCount = 0;
            deleteButton.setAlpha(0.5f);
        }
    }

    /**
     * Plays at full volume on both channels, priority 0, no loop and normal rate.
     */
    protected void playSound(int id){
        soundPool.play(id, 1f, 1f, 0, 0, 1f);
    }

    /**
     * Either ends the race or passes the turn. The race ends only when someone has finished and
     * the player who just moved is last in order, so everyone gets the same number of turns in the
     * final round. Example with three players: index 0 finishes, indexes 1 and 2 still move, and
     * after index 2 the race ends with every finisher as a winner.
     */
    protected void nextPlayer() {
        // finish or next turn
        if (hasAnyLine() && (currentPlayer + 1 == playerCount)) {
            // On the first launch tutorial page 6 opens, and the buttons disabled in onCreate
            // become clickable again.
            if (MainActivity.firstLaunch) {
                deleteButton.setClickable(true);
                directionButton.setClickable(true);
                openTutorial(6);
            }
            finishRace();
        }
        else {
            if (strokeCount>0)
                deleteButton.setAlpha(1f);
            turnPending =true;
            directionButton.setAlpha(0.5f);
            lastPoint = null;
            strokeActive = false;
            currentStroke.clear();

            // Wraps to player 0 after the last player, so turns cycle in order.
            currentPlayer = (currentPlayer + 1) % playerCount;

            // redraw track lines:
            if (trackModel != null) {
                if (moveCounts[currentPlayer] > 0) {
                    // hide the line ring, then show the current player's after half a second
                    boardRenderer.drawLassoLine(-1, trackModel);

                    // The runnable reads currentPlayer and trackModel when it runs 500 ms later,
                    // and only then clears turnPending so the direction can change again.
                    handler.postDelayed(new Runnable() {
                            public void run() {
                                boardRenderer.drawLassoLine(currentPlayer, trackModel);
                                boardView.setImageBitmap(baseBitmap);
                                boardView.invalidate();
                                directionButton.setAlpha(1f);
                                turnPending =false;
                            }
                    }, 500);

                }
                else { // for first turn of each player, just draw once
                    boardRenderer.drawLassoLine(currentPlayer, trackModel);
                    directionButton.setAlpha(1f);
                    turnPending =false;
                }
            }
                // The label and base bitmap are updated before the delayed ring appears, which
                // takes the view off lineBitmap at once.
                updatePlayerLabel();
                boardView.setImageBitmap(baseBitmap);
                boardView.invalidate();


        }
    }

    /**
     * Marks the round finished so later touches only draw highlights, and lists every player with
     * a finishing move as a winner.
     */
    protected void finishRace(){
        roundFinished = true;
        //clear lines and disable new lines
        boardView.setImageBitmap(baseBitmap);
        //find winner(s)
        ArrayList<Integer> winners = new ArrayList<Integer>();
        for (int i = 0; i < playerCount; i++)
            if (playerHasLine[i])
                winners.add(i);
        if (MainActivity.gameSoundsEnabled) {
            playSound(tieSound);
            Log.d("SOUNDTEST", "finished");
        }
        showWinner(winners);
        showResultLayout();
        //again, newTrack, back
    }

    /**
     * While no track exists there is no turn to wait for, so direction changes are always allowed.
     */
    protected boolean isTurnReady() {
        return trackModel == null || !turnPending;
    }

    /**
     * Keeps the track and clears all race progress.
     */
    protected void restartRace(){
        resetGame(false);
    }

    /**
     * Drops the track so the next strokes draw a new one.
     */
    protected void newTrack(){
        resetGame(true);
    }

    protected void hideDrawHint(){
        drawTrackText.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores full opacity because drawing a track stroke fades the hint to 0.4; the hint becomes
     * visible only when no track exists.
     */
    protected void showDrawHint(){
        drawTrackText.setAlpha(1f);
        if (trackModel ==null)
            drawTrackText.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the player text with the current player's number in that player's color during a race,
     * and an empty label while the track is drawn.
     */
    protected void updatePlayerLabel(){
        if(trackModel != null) {
            playerText.setText(getString(R.string.textGamePlayer)+(currentPlayer + 1));
            playerText.setTextColor(boardRenderer.colorAt(currentPlayer));
        }
        else
            playerText.setText("");
        playerText.setVisibility(View.VISIBLE);
    }



    /**
     * Fades the board to half opacity and shows the winner text with the three end-of-round
     * choices; showGameLayout reverses it.
     */
    protected void showResultLayout(){
        boardView.setAlpha(0.5f);
        playerText.setVisibility(View.INVISIBLE);
        winText.setVisibility(View.VISIBLE);
        againLayout.setVisibility(View.VISIBLE);
        newTrackLayout.setVisibility(View.VISIBLE);
        exitLayout.setVisibility(View.VISIBLE);
    }
    protected void showGameLayout(){
        againLayout.setVisibility(View.INVISIBLE);
        newTrackLayout.setVisibility(View.INVISIBLE);
        exitLayout.setVisibility(View.INVISIBLE);
        winText.setVisibility(View.INVISIBLE);
        playerText.setVisibility(View.VISIBLE);
    }

    /** add a single point to a line */
    protected void addPointToLine(PointF point){
        // The first point of a stroke only sets lastPoint; each later point draws a segment from
        // it, plain while the track is drawn and in the current player's color on lineBitmap
        // during a race.
        if (lastPoint != null ){

            if (trackModel==null){
                drawTrackText.setAlpha(0.4f);
                boardRenderer.drawLine(lastPoint, point);
            }else {
                boardView.setImageBitmap(lineBitmap);
                hasChanges=true;
                boardRenderer.drawColoredSegment(lastPoint, point, currentPlayer);
            }
            boardView.invalidate();
        }

        // In track drawing this runs before the point is added to currentStroke, so the ring marks
        // the stroke's starting point, which the loop must return to within 35 units.
        if (currentStroke.size()==0 && trackModel ==null)
            boardRenderer.drawHoverRing(point);
        lastPoint = point;
        boardView.invalidate();
    }

    /**
     * Plays the button sound, may show an interstitial, then starts over with track drawing.
     */
    public void onClickNewTrack(View v){
        if (MainActivity.menuSoundsEnabled)
            MainActivity.playButtonSound();
        // On a count of 1 the ad is shown only if loaded, and the count stays at 1 otherwise so
        // the next click tries again; on 0 the click only arms the count. The counter is shared
        // with onClickRaceAgain.
        if (adClickCount==1) {
            if (interstitial.isLoaded()) {
                interstitial.show();
                adClickCount=0;
            }
        }else if (adClickCount==0){
            adClickCount++;
        }
        newTrack();
    }

    /**
     * Same ad rule as onClickNewTrack, but the race restarts on the current track.
     */
    public void onClickRaceAgain(View v){
        if (MainActivity.menuSoundsEnabled)
            MainActivity.playButtonSound();
        if (adClickCount==1) {
            if (interstitial.isLoaded()) {
                interstitial.show();
                adClickCount=0;
            }
        }else if (adClickCount==0){
            adClickCount++;
        }
        restartRace();
    }


    /**
     * Judges a released move. A first move is clipped by the track, and an empty result is
     * rejected with the toast about drawing behind the finish line. With no crossing, no hit
     * accepts the move and a hit of 1 finishes it; with a crossing, the move finishes only on a
     * hit of 1 when crossesBeforeHit is false. Rejected moves are drawn with their crossing
     * vertices, and every outcome ends the turn.
     */
    protected void processMove(ArrayList<PointF> moveStroke){

        ArrayList<PointF> clippedMove;
        // clip only the first move
        if (moveCounts[currentPlayer]==0)
            clippedMove = trackModel.clipPoints(moveStroke);
        else clippedMove = moveStroke;

        if (!clippedMove.isEmpty()) {
            //find all crossings
            boolean crossed = trackModel.findAllCrossings(clippedMove);
            if (crossed) {
                //crossed, check if line hit before line crossed
                int lineHit = trackModel.findLineHit(clippedMove);

                //no hit
                if (lineHit == 0) {

                    drawStroke(clippedMove);

                    //draw vertices
                    for (PointF p : trackModel.getCrossings())
                        boardRenderer.drawVertex(currentPlayer, p);
                    //tutorial after the first line
                    if (MainActivity.firstLaunch && strokeCount == 1) openTutorial(5);
                } else if (lineHit == 1) // if it hit finish line
                    if (trackModel.crossesBeforeHit(clippedMove)) {
                        drawStroke(clippedMove);
                        for (PointF p : trackModel.getCrossings())
                            boardRenderer.drawVertex(currentPlayer, p);
                    } else
                        finishMove(clippedMove);
                else { // other hit
                    drawStroke(clippedMove);
                    for (PointF p : trackModel.getCrossings())
                        boardRenderer.drawVertex(currentPlayer, p);
                }
            } else {
                //didn't cross, check if line was hit
                int lineHit = trackModel.findLineHit(clippedMove);
                // no hit
                if (lineHit == 0)
                    acceptMove(clippedMove);
                else if (lineHit == 1)
                    finishMove(clippedMove);
                else {
                    drawStroke(clippedMove);
                    showToast(getString(R.string.textGameDontDrawBehindFinishLine));
                }
            }
        }else {
            drawStroke(moveStroke);
            showToast(getString(R.string.textGameDontDrawBehindFinishLine));
        }
        // Runs for every outcome, before nextPlayer hands the turn on.
        boardRenderer.fillBackground();
        nextPlayer();
    }

    /**
     * Counts the move, stores its last point as the place the player's next move must start near,
     * and draws it with the true flag used for valid moves.
     */
    protected void acceptMove(ArrayList<PointF> move){
        if (MainActivity.gameSoundsEnabled){
            playSound(validMoveSound);
            Log.d("SOUNDTEST", "valid move");
        }
        moveCounts[currentPlayer]++;
        lastEndPoints[currentPlayer] = move.get(move.size()-1);
        boardRenderer.drawFreehand(move, currentPlayer, true);
        //if first line of first person of first launch, then tutorial
        if (MainActivity.firstLaunch)
            if (moveCounts[currentPlayer]==1 && !playerHasLine[currentPlayer]) {
                // On the first launch, after a player's first accepted move, a red ring marks the
                // end point that the next move must start near.
                openTutorial(4);
                boardRenderer.drawRedRing(lastEndPoints[currentPlayer]);
            }
    }

    /**
     * Like acceptMove, but it also marks the player as a finisher and draws a marker at the hit
     * point the track reported.
     */
    protected void finishMove(ArrayList<PointF> move){
        // The crossing sound is skipped for the last player in order, whose finishing move ends
        // the race and plays finishRace's sound.
        if (MainActivity.gameSoundsEnabled && currentPlayer+1 != playerCount) {
            playSound(crossedSound);
            Log.d("SOUNDTEST", "round finished");
        }
        moveCounts[currentPlayer]++;
        lastEndPoints[currentPlayer] = move.get(move.size()-1);
        boardRenderer.drawFreehand(move, currentPlayer, true);
        playerHasLine[currentPlayer] = true;
        boardRenderer.drawVertexMarker(currentPlayer, trackModel.getHitPoint());
    }

    /**
     * process point list
     * @param points
     * @return -1 = first line rejected, 0 = first line accepted, 1 = track completed, -2 = second line rejected
     */
    public int processTrackStroke(ArrayList<PointF> points){

        // drawState 0 means no loop is stored yet and 1 means the first loop waits for the second.
        // A stroke passes only if its ends are at most 35 units apart and some point strays more
        // than 35 units from its start, so tiny scribbles are refused. Example: start (100,100)
        // and end (120,110) are about 22.4 apart and pass the first check.
        if (drawState==0){
            if (GeometryUtils.distance(points.get(0), points.get(points.size()-1))> 35) {
                showToast(getString(R.string.textDrawTrackCloseLines));
                return -1;
            }else {
                boolean distance35 = false;
                for (int i = 1; i<points.size(); i++){
                    if (GeometryUtils.distance(points.get(i), points.get(0))> 35)        {
                        distance35 =true;
                        break;
                    }
                }
                if (distance35)
                    firstStroke =new ArrayList<>(points);
                else {
                    showToast(getString(R.string.textDrawTrackLeaveCircle));
                    return -1;
                }
            }
            drawState++;
            return 0;
        }else{
            if (GeometryUtils.distance(points.get(0), points.get(points.size()-1))> 35) {
                showToast(getString(R.string.textDrawTrackCloseLines));
                // A rejected second loop keeps drawState at 1, so the first loop is kept and the
                // next stroke is again taken as the second.
                drawState = 1;
                return -2;
            }else {
                boolean distance35 = false;
                for (int i = 1; i<points.size(); i++){
                    if (GeometryUtils.distance(points.get(i), points.get(0))> 35)        {
                        distance35 =true;
                        break;
                    }
                }
                if (distance35)
                    secondStroke =new ArrayList<>(points);
                else {
                    showToast(getString(R.string.textDrawTrackLeaveCircle));
                    drawState = 1;
                    return -2;
                }
            }

            //check if there is too small distance between points
            for (int i =0; i <firstStroke.size(); i++)
                for (int j =0; j <secondStroke.size(); j++)
                    if (GeometryUtils.distance(firstStroke.get(i), secondStroke.get(j)) < 10) {
                    // Any pair of points, one from each loop, closer than 10 units rejects the
                    // second loop; the check compares every point with every point, so its cost
                    // grows with the product of the stroke lengths.
                    showToast(getString(R.string.textDrawTrackDistanceTooShort));
                    drawState = 1;
                    return -2;
                }

            //----close both lines at their start points----
            //find closest overlap to start
            PointF startPoint0 = firstStroke.get(0);
            // Searches only the second half of the stroke for the point nearest the start, drops
            // everything from there on and appends the start, so the loop ends exactly where it
            // began. Example: 100 points give half 50; if index 97 is nearest, points 97 to 99 are
            // removed and the start is added, leaving 98 points.
            float bestDist = Float.MAX_VALUE;
            int bestJ = 0;
            int half = firstStroke.size() / 2;
            for (int j = half; j < firstStroke.size(); j++) {
                if (GeometryUtils.distance(startPoint0, firstStroke.get(j)) < bestDist) {
                    bestDist = GeometryUtils.distance(startPoint0, firstStroke.get(j));
                    bestJ = j;
                }
            }
            firstStroke.subList(bestJ, firstStroke.size()).clear();
            firstStroke.add(startPoint0);

            startPoint0 = secondStroke.get(0);
            bestDist = Float.MAX_VALUE;
            bestJ = 0;
            half = secondStroke.size() / 2;
            for (int j = half; j < secondStroke.size(); j++) {
                if (GeometryUtils.distance(startPoint0, secondStroke.get(j)) < bestDist) {
                    bestDist = GeometryUtils.distance(startPoint0, secondStroke.get(j));
                    bestJ = j;
                }
            }
            secondStroke.subList(bestJ, secondStroke.size()).clear();
            secondStroke.add(startPoint0);

            //find inner and outer loops
            float maxDistanceSquare=0;
            // Each value is the largest squared distance from the board origin reached by a loop;
            // the comparison below uses the two values to decide which loop becomes the outline
            // and which the inner edge.
            for (int i=0; i<firstStroke.size(); i++)
                if ((float) (Math.pow(firstStroke.get(i).x, 2) + Math.pow(firstStroke.get(i).y, 2))>maxDistanceSquare)
                    maxDistanceSquare = (float) (Math.pow(firstStroke.get(i).x, 2) + Math.pow(firstStroke.get(i).y, 2));
            float maxDistanceSquare2=0;
            for (int i=0; i<secondStroke.size(); i++)
                if ((float) (Math.pow(secondStroke.get(i).x, 2) + Math.pow(secondStroke.get(i).y, 2))>maxDistanceSquare2)
                    maxDistanceSquare2 = (float) (Math.pow(secondStroke.get(i).x, 2) + Math.pow(secondStroke.get(i).y, 2));

            // The track takes the current race direction when it is created.
            trackModel = new LassoPath(raceDirection);

            ArrayList<PointF> outerStroke;
            ArrayList<PointF> innerStroke;
            if (maxDistanceSquare > maxDistanceSquare2) {
                outerStroke = secondStroke;
                innerStroke = firstStroke;
            }else {
                outerStroke = firstStroke;
                innerStroke = secondStroke;
            }

            // find ends of lines and find incoming line
            //---lines---
            PointF start;
            PointF rightStart;
            PointF rightEnd;

            ArrayList<PointF> crossings = new ArrayList<PointF>();

            //--find crossings--
            for (int i = 0; i < outerStroke.size() - 1; i++) {
                // Tests the segment from the inner loop's start to the outer loop's start against
                // every segment of the outer loop and collects the intersection points, skipping a
                // null intersection.
                start = innerStroke.get(0);
                rightStart = outerStroke.get(0);
                rightEnd = outerStroke.get(i);
                if(GeometryUtils.segmentsIntersect(start, rightStart, rightEnd, outerStroke.get(i + 1))) {
                    PointF intersection = GeometryUtils.lineIntersection(innerStroke.get(0), outerStroke.get(0), outerStroke.get(i), outerStroke.get(i + 1));
                    if(intersection == null)
                        continue;
                    crossings.add(intersection);
                }  //else did not intersect
            }

            //---find the line crossing closest to the track start---
            //compare all the crossings and choose the shortest one; -1 if none
            float distance = GeometryUtils.distance(innerStroke.get(0), outerStroke.get(0));
            // A crossing is chosen only if it is strictly nearer the inner start than the outer
            // start is; otherwise closestCrossing stays -1 and the outer start is used. This also
            // rules out the hit at the outer start itself, which the first outer segment shares
            // with the tested segment.
            int closestCrossing = -1;
            for (int i = 0; i < crossings.size(); i++) {
                float newDistance = GeometryUtils.distance(innerStroke.get(0), crossings.get(i));
                if (newDistance < distance) {
                    distance = newDistance;
                    closestCrossing = i;
                }
            }

            //----finalize track creation----
            trackModel.setOutline(outerStroke);
            trackModel.setInner(innerStroke);
            // The finish line runs from the chosen crossing, or from the outer start, to the inner
            // loop's start.
            ArrayList<PointF> line = new ArrayList<PointF>();
            if (closestCrossing != -1) {
                line.add(crossings.get(closestCrossing));
            }else
                //line from start of outer to start of inner
                line.add(outerStroke.get(0));
            line.add(innerStroke.get(0));
            trackModel.setLine(line);
            // Resetting drawState makes the next track stroke, after a later resetGame(true),
            // count as a first loop again.
            drawState = 0;

            return 1;
        }
    }

    /**
     * Only a stored first loop can be cancelled: the canvas is cleared and the state returns to
     * waiting for a first loop. With drawState 0 the button does nothing.
     */
    protected void cancelTrackDraw(){
        //delete outer edge
        if (drawState==1) {
            if (MainActivity.gameSoundsEnabled)
                playSound(deleteLineSound);
            drawState = 0;
            deleteButton.setAlpha(0.3f);
            boardRenderer.clearCanvas();
            boardView.invalidate();
        }
    }

    /** Handle track drawing phase: free draw geometry, process */
    protected void handleDrawTouch(PointF point, int action){
        // Every point is drawn first and then collected; on release the whole stroke is judged and
        // the stroke state is cleared so the next stroke starts fresh.
        addPointToLine(point);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                currentStroke.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                currentStroke.add(point);
                break;
            case MotionEvent.ACTION_UP:
                currentStroke.add(point);
                handleTrackStroke(currentStroke);
                currentStroke.clear();
                lastPoint =null;
                break;
        }
    }

    /**
     * Maps the processTrackStroke result onto the screen: -1 clears everything, 0 enables the
     * delete button, -2 redraws the kept first loop, and 1 draws the finished track with the first
     * player's line ring and gives the delete button its erase icon.
     */
    protected void handleTrackStroke(ArrayList<PointF> points) {
        int result = processTrackStroke(points);
        if (result == -1) {
            boardRenderer.clearCanvas();
        } else if (result == 0) {//first line done
            deleteButton.setAlpha(1f);
            if (MainActivity.firstLaunch) {
                openTutorial(2);
            }
        } else if (result == -2)
            boardRenderer.drawPath(firstStroke);
        else {
            if (MainActivity.firstLaunch) {
                openTutorial(3);
            }
            //hide hint text
            hideDrawHint();

            //draw track:
            updatePlayerLabel();
            boardRenderer.drawLasso(trackModel);
            boardRenderer.drawLassoLine(currentPlayer, trackModel);
            deleteButton.setImageResource(R.drawable.erase);
            deleteButton.setAlpha(0.5f);
            if (MainActivity.gameSoundsEnabled)
                soundPool.play(trackReadySound, 1f, 1f, 0, 0, 1f);
        }

        lastPoint = null;
    }

    public void onClickChangeRaceDirection(View v){
        changeRaceDirection();
    }

    /**
     * The same button cancels the first loop while the track is drawn and erases rejected strokes
     * once racing.
     */
    public void onClickDeleteTrackLine(View v){
        if (trackModel==null)
            cancelTrackDraw();
        else
            deleteLastLine();
    }

    public void onClickExit(View v){
        if (MainActivity.menuSoundsEnabled)
            MainActivity.playButtonSound();
        // The bitmaps are recycled before finish(), so nothing may draw to baseCanvas or
        // lineCanvas after this point, and the board view lets go of baseBitmap first.
        boardView.setImageDrawable(null);
        baseBitmap.recycle();
        lineBitmap.recycle();
        // The ad is skipped when the tutorial was started, and after these lines the tutorial flag
        // is always false.
        if (interstitial.isLoaded() && !MainActivity.tutorialStarted) { //launch ad
            interstitial.show();}
        if (MainActivity.tutorialStarted) //prevents launch of interstitial from mainActivity
            MainActivity.tutorialStarted =false;
        finish();
    }

    //hiding the system bars for full screen
    public void hideSystemUi() {
        // Adds to the current flags rather than replacing them. From API 19 the bars are hidden in
        // sticky immersive mode; on API 16 to 18 the layout is made full screen and the status bar
        // is hidden; below 16 nothing is added.
        int flag = getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            if (Build.VERSION.SDK_INT >= 16) {
                flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    /** listen for touches on the drawing view and dispatch according to mode */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Divides by the scale factors from onCreate, so with scaleX 2.4 and scaleY 2.25 a touch
        // at (960, 540) becomes (400, 240), the board center. Returning true keeps the later
        // events of the gesture coming to this listener.
        float x = event.getX()/ scaleX, y = event.getY()/ scaleY;
        int action = event.getAction();
        PointF point = new PointF(x, y);
        // After the race, touches only draw highlights.
        if (roundFinished) {
            boardRenderer.drawHighlight(point);
            boardView.invalidate();
        } else if (trackModel == null) {
            handleDrawTouch(point, action);
        } else {
            handleRaceTouch(point, action);
        }
        return true;
    }

    /** compute and show a single or tie win message based on playerHasLine array */
    protected void showWinner(ArrayList<Integer> winners){
        // From nextPlayer, finishRace runs only when some player has finished, so the list is not
        // empty there; two or more winners show the tie text in a fixed light blue.
        if (winners.size() == 1){
            winText.setText(getString(R.string.textGamePlayer) + (winners.get(0) + 1)
                    + getString(R.string.textGamePlayerXWon));
            winText.setTextColor(boardRenderer.colorAt(winners.get(0)));
        }
        else {
            winText.setText(getString(R.string.textGameTie));
            winText.setTextColor(Color.rgb(66, 200, 250));
        }
    }

    /**
     * any player has a finished line
     */
    protected boolean hasAnyLine(){
        // True if at least one player has finished; false for an empty array.
        for (boolean hasLine : playerHasLine) {
            if (hasLine) return true;
        }
        return false;
    }

    protected void loadInterstitial() {

        // The two registered device IDs make those devices receive test ads.
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.addTestDevice("FD400FDE77A8B39F4D3FDD6866695753");
        requestBuilder.addTestDevice("2CB202801AFA65396BEA81C5B941FD75");
        AdRequest request = requestBuilder.build();
        interstitial.loadAd(request);

    }

    /**
     * Builds the screen, ad, bitmaps, renderer and sounds, then calls resetGame(true), which needs
     * all of them, so the activity opens in track drawing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The OnlineActivity subclass gets its own layout; each layout must supply every view ID
        // looked up below.
        if (this instanceof OnlineActivity) setContentView(R.layout.activity_online);
        else setContentView(R.layout.activity_game);
        hideSystemUi();
        //ad
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_main));
        GameAdListener listener = new GameAdListener(this);
        interstitial.setAdListener(listener);
        loadInterstitial();
        //-
        //get screen size
        DisplayMetrics metrics = new DisplayMetrics();
        // From API 19 the real metrics include the area under the system bars, matching the
        // immersive full screen; earlier versions report only the usable area.
        if( Build.VERSION.SDK_INT >= 19)
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        else
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //-----loading elements----
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        //resize layouts proportionately
        scaleX = (float) screenWidth / BASE_WIDTH;
        scaleY = (float) screenHeight / BASE_HEIGHT;



        // Both bitmaps are screen-sized at 4 bytes per pixel, about 8.3 MB each at 1920 by 1080,
        // and onClickExit recycles them.
        baseBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        lineBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        baseCanvas = new Canvas(baseBitmap);
        lineCanvas = new Canvas(lineBitmap);

        boardView = findViewById(R.id.imageView1);
        boardView.setOnTouchListener(this);
        boardView.setImageBitmap(baseBitmap);

        playerText = findViewById(R.id.textPlayer);
        raceAgainText = findViewById(R.id.textRaceAgain);
        newTrackText = findViewById(R.id.textNewTrack);
        exitText = findViewById(R.id.textNewExit);

        Typeface titleFont = Typeface.createFromAsset( getAssets(), "underwood.ttf" );
        Typeface buttonFont = Typeface.createFromAsset( getAssets(), "2Dumb.ttf" );
        playerText.setTypeface(titleFont);
        raceAgainText.setTypeface(buttonFont);
        newTrackText.setTypeface(buttonFont);
        exitText.setTypeface(buttonFont);

        winText = findViewById(R.id.textWin);
        winText.setTypeface(titleFont);
        drawTrackText = findViewById(R.id.textDrawTrack);
        drawTrackText.setTypeface(titleFont);
        againLayout = findViewById(R.id.layoutAgain);
        newTrackLayout = findViewById(R.id.layoutNewTrack);
        exitLayout = findViewById(R.id.layoutExit);
        directionButton = findViewById(R.id.buttonChangeDirection);
        deleteButton = findViewById(R.id.buttonDelete);




        // Without the ex_NOP extra, playerCount keeps its default of 0.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("ex_NOP")) {
            playerCount = getIntent().getExtras().getInt("ex_NOP");
        }

        //----setup renderer----
        boardRenderer = new CanvasRenderer(baseCanvas, lineCanvas, metrics);

        //----prepare to be ready for play immediately----
        currentStroke = new ArrayList<>();

        //sound pool for all sounds in the game
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Up to 10 streams may play at once; each load returns the ID that is later passed to
        // play, and tieSoundId holds the same ID as tieSound.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        validMoveSound = soundPool.load(this, R.raw.validmove, 1);
        invalidMoveSound = soundPool.load(this, R.raw.invalidmove, 1);
        trackReadySound = soundPool.load(this, R.raw.trackready, 1);
        tieSoundId = tieSound = soundPool.load(this, R.raw.tie, 1);
        changeDirectionSound = soundPool.load(this, R.raw.changeracedirection, 1);
        deleteLineSound = soundPool.load(this, R.raw.deleteline, 1);
        crossedSound = soundPool.load(this, R.raw.crossed, 1);

        resetGame(true);

        // for first time - show tutorial:
        if (MainActivity.firstLaunch) {
            // A first launch runs a one-player tutorial game, with the direction and delete
            // buttons disabled until nextPlayer re-enables them at tutorial page 6.
            playerCount = 1;
            openTutorial(0);
            directionButton.setClickable(false);
            deleteButton.setClickable(false);
        }
    }

    /**
     * Hides the system bars again each time the activity returns to the foreground.
     */
    @Override
    public void onResume(){
        super.onResume();
        hideSystemUi();
    }

    /**
     * Releases the sound pool, after which the stored sound IDs can no longer be played.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        soundPool.release();
    }
}
