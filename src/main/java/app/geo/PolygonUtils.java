package app.geo;

import android.graphics.Point;

import java.util.List;

/**
 * Geometry on screen points.
 */
public class PolygonUtils {

    /**
     * Whether point lies inside the polygon whose corners are given in order (ray casting: a ray
     * from the point to the right crosses the outline an odd number of times). Fewer than three
     * corners enclose nothing.
     */
    public static boolean containsPoint(List<Point> polygon, Point point) {
        if (polygon == null || point == null || polygon.size() < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            Point a = polygon.get(i);
            Point b = polygon.get(j);
            if ((a.y > point.y) != (b.y > point.y)) {
                double crossX = (double) (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x;
                if (point.x < crossX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
