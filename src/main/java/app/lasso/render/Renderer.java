/*
 * Draws the race board for the game: callers pass geometry in base space plus player indices, and
 * an implementation such as CanvasRenderer scales it to the screen. A player index picks that
 * player's colour and remembered lines, which refresh reorders and removePlayer shifts down.
 */
package app.lasso.render;

import android.graphics.PointF;

import java.util.List;

import app.lasso.model.LassoPath;

/**
 * Draws the board. Geometry is given in the 800x480 base space.
 */
public interface Renderer {
    int colorAt(int player);
    /**
     * order[i] is the old place whose colour and lines move to place i, so {1, 0} swaps the first
     * two players.
     */
    void refresh(byte[] order);
    void removePlayer(int player);
    void reset();

    void drawLine(PointF from, PointF to);
    void drawHoverRing(PointF p);
    void clearCanvas();
    void drawPath(List<PointF> points);

    void drawLasso(LassoPath track);
    void drawLassoLine(int player, LassoPath track);

    void drawColoredSegment(PointF from, PointF to, int player);
    void drawFreehand(List<PointF> points, int player, boolean valid);
    void drawVertex(int player, PointF p);
    void drawVertexMarker(int player, PointF p);
    void drawRedRing(PointF p);
    void drawStroke(int player, boolean withRejected);
    void fillBackground();

    void drawHighlight(PointF p);
}
