/*
 * Hit target for a generic document object. A point hits it only when the object's distance from
 * that point, measured under the current transform matrix, is strictly below the hit radius. A hit
 * is reported as an MObjectPO wrapping the object.
 */
package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MObject;

import java.awt.geom.Point2D;

public class MObjectTarget extends AbstractChemicalTarget {

    private final MObject mObject;

    MObjectTarget(MObject mObject, MolPainterTransformations transforms) {
        super(transforms);
        this.mObject = mObject;
    }

    @Override
    public boolean contains(Point2D point, double hitRadius) {
        return mObject.distanceFrom(point.getX(), point.getY(), transforms.getTransformMatrix()) < hitRadius;
    }

    @Override
    public PointedObject getAsPointedObject() {
        return new MObjectPO(mObject);
    }
}
