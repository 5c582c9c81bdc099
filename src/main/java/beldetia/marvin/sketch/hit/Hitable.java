package beldetia.marvin.sketch.hit;

import java.awt.geom.Point2D;

/**
 * Something on the screen a pointer can hit.
 */
public interface Hitable {

    /** Whether the screen point is within the radius of this target. */
    boolean contains(Point2D point, double hitRadius);

    PointedObject getAsPointedObject();
}
