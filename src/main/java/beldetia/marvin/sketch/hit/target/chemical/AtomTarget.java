/*
 * A hit target for one atom. It is hit when the screen point lies within the radius of the atom's
 * location after the painter transformation.
 */
package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MolAtom;

import java.awt.geom.Point2D;

/** An atom: hit within the radius of its place. */
class AtomTarget extends AbstractChemicalTarget {

    private final MolAtom atom;

    AtomTarget(MolAtom atom, MolPainterTransformations transforms) {
        super(transforms);
        this.atom = atom;
    }

    public boolean contains(Point2D point, double hitRadius) {
        // The location is transformed on each test, so a moved atom is tested at its new place.
        return screen(atom.getLocation()).distance(point) <= hitRadius;
    }

    public PointedObject getAsPointedObject() {
        // Each call makes a new pointed object.
        return new AtomPO(atom);
    }
}
