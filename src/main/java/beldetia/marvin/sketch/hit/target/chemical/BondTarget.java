/*
 * A hit target for one bond. It is hit when the screen point lies close to the segment between its
 * transformed end atoms.
 */
package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MolBond;

import java.awt.geom.Point2D;

/** A bond: hit within half the radius of its line. */
class BondTarget extends AbstractChemicalTarget {

    private final MolBond bond;

    BondTarget(MolBond bond, MolPainterTransformations transforms) {
        super(transforms);
        this.bond = bond;
    }

    public boolean contains(Point2D point, double hitRadius) {
        // The distance is clamped to the segment's ends. Halving the radius makes bonds narrower
        // to hit than atoms: with a radius of 10, a point 6 pixels from the line misses the bond.
        return segmentDistance(point, screen(bond.getAtom1().getLocation()), screen(bond.getAtom2().getLocation()))
            <= hitRadius / 2;
    }

    public PointedObject getAsPointedObject() {
        return new BondPO(bond);
    }
}
