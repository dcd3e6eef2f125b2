package app.geometry;

import android.graphics.PointF;

/**
 * Plane geometry on points of the 800x480 base space.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    public static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** Cross product of (a - o) and (b - o); its sign tells on which side of o-a the point b lies. */
    private static double cross(PointF o, PointF a, PointF b) {
        return (double) (a.x - o.x) * (b.y - o.y) - (double) (a.y - o.y) * (b.x - o.x);
    }

    /** True when the segments a1-a2 and b1-b2 share a point, touching included. */
    public static boolean segmentsIntersect(PointF a1, PointF a2, PointF b1, PointF b2) {
        double d1 = cross(b1, b2, a1), d2 = cross(b1, b2, a2);
        double d3 = cross(a1, a2, b1), d4 = cross(a1, a2, b2);
        // on one line: they meet when their extents overlap
        if (d1 == 0 && d2 == 0 && d3 == 0 && d4 == 0)
            return Math.max(Math.min(a1.x, a2.x), Math.min(b1.x, b2.x)) <= Math.min(Math.max(a1.x, a2.x), Math.max(b1.x, b2.x))
                    && Math.max(Math.min(a1.y, a2.y), Math.min(b1.y, b2.y)) <= Math.min(Math.max(a1.y, a2.y), Math.max(b1.y, b2.y));
        return d1 * d2 <= 0 && d3 * d4 <= 0;
    }

    /** Intersection point of the lines through a1-a2 and b1-b2, or null when they are parallel. */
    public static PointF lineIntersection(PointF a1, PointF a2, PointF b1, PointF b2) {
        double dx = a2.x - a1.x, dy = a2.y - a1.y, ex = b2.x - b1.x, ey = b2.y - b1.y;
        double d = dx * ey - dy * ex;
        if (d == 0)
            return null;
        double t = ((b1.x - a1.x) * ey - (b1.y - a1.y) * ex) / d;
        return new PointF((float) (a1.x + t * dx), (float) (a1.y + t * dy));
    }
}
