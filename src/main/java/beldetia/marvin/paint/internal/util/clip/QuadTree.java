package beldetia.marvin.paint.internal.util.clip;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Subtracts many small areas from a clip. The areas are sorted into the quarters of the bounds,
 * recursively, so that each quarter unites only the areas that touch it.
 */
public class QuadTree {

    private static final int LEAF_SIZE = 16;
    private final Rectangle2D bounds;
    private final List<Area> areas = new ArrayList<Area>();

    public QuadTree(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public void add(Area a) {
        if (a.getBounds2D().intersects(bounds)) {
            areas.add(a);
        }
    }

    /**
     * Returns the clip less the added areas.
     */
    public Area calculate(Shape clip) {
        Area result = new Area(clip);
        result.subtract(union(bounds, areas));
        return result;
    }

    private static Area union(Rectangle2D r, List<Area> list) {
        Area u = new Area();
        if (list.size() <= LEAF_SIZE || r.getWidth() < 2 || r.getHeight() < 2) {
            for (Area a : list) {
                u.add(a);
            }
            u.intersect(new Area(r));
            return u;
        }
        double w = r.getWidth() / 2, h = r.getHeight() / 2;
        for (int i = 0; i < 4; ++i) {
            Rectangle2D q = new Rectangle2D.Double(r.getX() + (i % 2) * w, r.getY() + (i / 2) * h, w, h);
            List<Area> sub = new ArrayList<Area>();
            for (Area a : list) {
                if (a.getBounds2D().intersects(q)) {
                    sub.add(a);
                }
            }
            u.add(union(q, sub));
        }
        return u;
    }
}
