package app.lasso.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.lasso.model.LassoPath;

/**
 * Draws the board on two canvases: baseCanvas holds the board, lineCanvas the board plus the live
 * stroke. Everything on the board is kept as a list of marks, so fillBackground can redraw the
 * board on lineCanvas without the live stroke.
 */
public class CanvasRenderer implements Renderer {

    private static final int BACKGROUND = Color.WHITE;
    private static final int TRACK = Color.rgb(40, 40, 40);
    private static final int START_LINE = Color.rgb(160, 160, 160);

    /** a path drawn with a paint; kept marks stay when rejected ones are dropped */
    private static class Mark {
        final Path path;
        final Paint paint;
        final boolean kept;

        Mark(Path path, Paint paint, boolean kept) {
            this.path = path;
            this.paint = paint;
            this.kept = kept;
        }
    }

    private final Canvas baseCanvas;
    private final Canvas lineCanvas;
    private final float scaleX;
    private final float scaleY;
    private final float unit;

    private final List<Mark> board = new ArrayList<>();
    // per player: colour and remembered lines with their marks
    private final List<Integer> colors = new ArrayList<>();
    private final List<List<Mark>> lines = new ArrayList<>();

    public CanvasRenderer(Canvas baseCanvas, Canvas lineCanvas, DisplayMetrics metrics) {
        this.baseCanvas = baseCanvas;
        this.lineCanvas = lineCanvas;
        scaleX = metrics.widthPixels / 800f;
        scaleY = metrics.heightPixels / 480f;
        unit = Math.min(scaleX, scaleY);
        int[] palette = {Color.rgb(30, 100, 230), Color.rgb(240, 130, 0),
                Color.rgb(20, 160, 70), Color.rgb(170, 40, 190)};
        for (int color : palette) {
            colors.add(color);
            lines.add(new ArrayList<Mark>());
        }
    }

    @Override
    public int colorAt(int player) {
        return colors.get(player);
    }

    @Override
    public void refresh(byte[] order) {
        List<Integer> oldColors = new ArrayList<>(colors);
        List<List<Mark>> oldLines = new ArrayList<>(lines);
        for (int i = 0; i < order.length; i++) {
            colors.set(i, oldColors.get(order[i]));
            lines.set(i, oldLines.get(order[i]));
        }
    }

    /** the players after this one move down a place with their colours and lines */
    @Override
    public void removePlayer(int player) {
        // the freed colour goes last, for a player who joins later
        colors.add(colors.remove(player));
        lines.remove(player);
        lines.add(new ArrayList<Mark>());
    }

    /** forgets all lines and wipes the board */
    @Override
    public void reset() {
        for (List<Mark> marks : lines)
            marks.clear();
        clearCanvas();
    }

    @Override
    public void drawLine(PointF from, PointF to) {
        draw(segment(from, to), paint(TRACK, 4));
    }

    /** a ring of the 35 units within which the loop has to be closed */
    @Override
    public void drawHoverRing(PointF p) {
        draw(ring(p, 35), paint(START_LINE, 2));
    }

    @Override
    public void clearCanvas() {
        board.clear();
        baseCanvas.drawColor(BACKGROUND);
        lineCanvas.drawColor(BACKGROUND);
    }

    @Override
    public void drawPath(List<PointF> points) {
        clearCanvas();
        draw(polyline(points), paint(TRACK, 4));
    }

    @Override
    public void drawLasso(LassoPath track) {
        clearCanvas();
        draw(polyline(track.getOutline()), paint(TRACK, 4));
        draw(polyline(track.getInner()), paint(TRACK, 4));
        drawLassoLine(-1, track);
    }

    @Override
    public void drawLassoLine(int player, LassoPath track) {
        draw(polyline(track.getLine()), paint(player < 0 ? START_LINE : colorAt(player), 6));
    }

    @Override
    public void drawColoredSegment(PointF from, PointF to, int player) {
        lineCanvas.drawPath(segment(from, to), paint(colorAt(player), 4));
    }

    /** an accepted line is solid; a rejected one is thin, faint and dashed */
    @Override
    public void drawFreehand(List<PointF> points, int player, boolean valid) {
        Paint paint = paint(colorAt(player), valid ? 4 : 2);
        if (!valid) {
            paint.setAlpha(130);
            paint.setPathEffect(new DashPathEffect(new float[]{8 * unit, 6 * unit}, 0));
        }
        remember(player, polyline(points), paint, valid);
    }

    /** a cross where a rejected line crossed a boundary */
    @Override
    public void drawVertex(int player, PointF p) {
        Path cross = segment(new PointF(p.x - 6, p.y - 6), new PointF(p.x + 6, p.y + 6));
        cross.addPath(segment(new PointF(p.x - 6, p.y + 6), new PointF(p.x + 6, p.y - 6)));
        remember(player, cross, paint(colorAt(player), 3), false);
    }

    /** a filled dot where the player reached the finish */
    @Override
    public void drawVertexMarker(int player, PointF p) {
        Paint paint = paint(colorAt(player), 2);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        remember(player, ring(p, 8), paint, true);
    }

    /** a ring of the 20 units within which the next move has to begin */
    @Override
    public void drawRedRing(PointF p) {
        draw(ring(p, 20), paint(Color.RED, 3));
    }

    @Override
    public void drawStroke(int player, boolean withRejected) {
        Iterator<Mark> it = lines.get(player).iterator();
        while (it.hasNext()) {
            Mark mark = it.next();
            if (!withRejected && !mark.kept)
                it.remove();
            else
                draw(mark.path, mark.paint);
        }
    }

    @Override
    public void fillBackground() {
        lineCanvas.drawColor(BACKGROUND);
        for (Mark mark : board)
            lineCanvas.drawPath(mark.path, mark.paint);
    }

    @Override
    public void drawHighlight(PointF p) {
        Paint paint = paint(Color.rgb(255, 200, 0), 3);
        paint.setAlpha(160);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        draw(ring(p, 12), paint);
    }

    private void remember(int player, Path path, Paint paint, boolean kept) {
        lines.get(player).add(new Mark(path, paint, kept));
        draw(path, paint);
    }

    /** puts a mark on the board: both canvases */
    private void draw(Path path, Paint paint) {
        board.add(new Mark(path, paint, true));
        baseCanvas.drawPath(path, paint);
        lineCanvas.drawPath(path, paint);
    }

    /** a new stroke paint; width in base units */
    private Paint paint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width * unit);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    private Path polyline(List<PointF> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0)
                path.moveTo(p.x * scaleX, p.y * scaleY);
            else
                path.lineTo(p.x * scaleX, p.y * scaleY);
        }
        return path;
    }

    private Path segment(PointF from, PointF to) {
        Path path = new Path();
        path.moveTo(from.x * scaleX, from.y * scaleY);
        path.lineTo(to.x * scaleX, to.y * scaleY);
        return path;
    }

    /** a circle of radius r in base units, an oval on the screen if the scales differ */
    private Path ring(PointF p, float r) {
        Path path = new Path();
        path.addOval(new RectF((p.x - r) * scaleX, (p.y - r) * scaleY,
                (p.x + r) * scaleX, (p.y + r) * scaleY), Path.Direction.CW);
        return path;
    }
}
