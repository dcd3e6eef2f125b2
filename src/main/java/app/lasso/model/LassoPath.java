package app.lasso.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.geometry.GeometryUtils;

/**
 * A race track in the 800x480 base space: two closed boundary loops and the start and finish
 * line, a segment spanning the track from one loop to the other. The side (0 or 1) sets which way
 * across the line is forward.
 */
public class LassoPath {

    private List<PointF> outline = new ArrayList<PointF>();
    private List<PointF> inner = new ArrayList<PointF>();
    private List<PointF> line = new ArrayList<PointF>();
    private int side;

    private final ArrayList<PointF> crossings = new ArrayList<PointF>();
    private PointF hitPoint;
    // where along the last checked move (segment index plus fraction) the line was hit and a
    // boundary was first crossed
    private float hitAt;
    private float crossAt;

    public LassoPath(int side) {
        this.side = side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setOutline(List<PointF> outline) {
        this.outline = outline;
    }

    public void setInner(List<PointF> inner) {
        this.inner = inner;
    }

    public void setLine(List<PointF> line) {
        this.line = line;
    }

    public List<PointF> getOutline() {
        return outline;
    }

    public List<PointF> getInner() {
        return inner;
    }

    public List<PointF> getLine() {
        return line;
    }

    public ArrayList<PointF> getCrossings() {
        return crossings;
    }

    public PointF getHitPoint() {
        return hitPoint;
    }

    /** Which side of the line p is on: positive behind it, where a forward crossing starts. */
    private float sideOf(PointF p) {
        PointF a = line.get(0), b = line.get(1);
        float c = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
        return side == 0 ? c : -c;
    }

    /** Where the segments a-b and c-d meet, or null. */
    private static PointF meet(PointF a, PointF b, PointF c, PointF d) {
        return GeometryUtils.segmentsIntersect(a, b, c, d) ? GeometryUtils.lineIntersection(a, b, c, d) : null;
    }

    /** Position along the move of p, a point of its segment i. */
    private static float at(List<PointF> move, int i, PointF p) {
        return i + GeometryUtils.distance(move.get(i), p) / GeometryUtils.distance(move.get(i), move.get(i + 1));
    }

    public boolean isPastLine(PointF p) {
        return sideOf(p) > 0;
    }

    /** The stroke from its first forward crossing of the line on, or empty when there is none. */
    public ArrayList<PointF> clipPoints(List<PointF> stroke) {
        ArrayList<PointF> clipped = new ArrayList<PointF>();
        for (int i = 0; i < stroke.size() - 1 && clipped.isEmpty(); i++) {
            PointF p = meet(stroke.get(i), stroke.get(i + 1), line.get(0), line.get(1));
            if (p != null && sideOf(stroke.get(i)) > sideOf(stroke.get(i + 1))) {
                clipped.add(p);
                clipped.addAll(stroke.subList(i + 1, stroke.size()));
            }
        }
        return clipped;
    }

    /** 0 when the move does not reach the line, 1 when it first crosses it forward, else 2. */
    public int findLineHit(List<PointF> move) {
        for (int i = 0; i < move.size() - 1; i++) {
            PointF p = meet(move.get(i), move.get(i + 1), line.get(0), line.get(1));
            // a move that begins on the line (a clipped first move) does not hit it there
            if (p == null || GeometryUtils.distance(p, move.get(0)) < 0.01f)
                continue;
            hitPoint = p;
            hitAt = at(move, i, p);
            return sideOf(move.get(i)) > sideOf(move.get(i + 1)) ? 1 : 2;
        }
        return 0;
    }

    /** True when the move crosses either boundary loop; the points go to getCrossings(). */
    public boolean findAllCrossings(List<PointF> move) {
        crossings.clear();
        crossAt = Float.MAX_VALUE;
        for (int i = 0; i < move.size() - 1; i++)
            for (List<PointF> loop : Arrays.asList(outline, inner))
                for (int j = 0; j < loop.size() - 1; j++) {
                    PointF p = meet(move.get(i), move.get(i + 1), loop.get(j), loop.get(j + 1));
                    if (p != null) {
                        crossings.add(p);
                        crossAt = Math.min(crossAt, at(move, i, p));
                    }
                }
        return !crossings.isEmpty();
    }

    /** True when the move crosses a boundary before it reaches the line, or without reaching it. */
    public boolean crossesBeforeHit(List<PointF> move) {
        return findAllCrossings(move) && (findLineHit(move) == 0 || crossAt < hitAt);
    }
}
