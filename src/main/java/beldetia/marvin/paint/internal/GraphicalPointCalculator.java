/*
 * Transforms a point in place into screen coordinates while holding the lock of the shared painter
 * common, so it does not run while other code holds that lock.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.DPoint3;

/**
 * Turns molecule coordinates into screen (graphical) points.
 */
public class GraphicalPointCalculator {

    private final MolPainterCommon common;
    private final MolPainterTransformations transformations;

    public GraphicalPointCalculator(MolPainterCommon common, MolPainterTransformations transformations) {
        this.common = common;
        this.transformations = transformations;
    }

    public void calcGP(DPoint3 p) {
        synchronized (common) {
            transformations.transform(p);
        }
    }
}
