/*
 * A hit target for two atoms. It is hit near a point on the line between their screen positions,
 * weighted toward the first atom, and it turns into a pointed object that carries both atoms and
 * the same weights.
 */
package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.AtomPairPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MolAtom;

import java.awt.geom.Point2D;

/** A pair of atoms: hit near the weighted point between them. */
class AtomPairTarget extends AbstractChemicalTarget {

    private final MolAtom[] atoms;
    /**
     * Only the first weight is read, as the first atom's share.
     */
    private final double[] weights;

    AtomPairTarget(MolAtom a1, MolAtom a2, MolPainterTransformations transforms, double[] weights) {
        super(transforms);
        this.atoms = new MolAtom[] {a1, a2};
        this.weights = weights;
    }

    public boolean contains(Point2D point, double hitRadius) {
        Point2D p1 = screen(atoms[0].getLocation()), p2 = screen(atoms[1].getLocation());
        // With weights that are null or empty, w is 0.5, which gives the midpoint.
        double w = weights != null && weights.length > 0 ? weights[0] : 0.5;
        // For example, with w = 0.25, p1 = (0,0) and p2 = (8,0), m is (6,0).
        Point2D m = new Point2D.Double(w * p1.getX() + (1 - w) * p2.getX(), w * p1.getY() + (1 - w) * p2.getY());
        // The full radius applies here, not the halved one that bonds use.
        return m.distance(point) <= hitRadius;
    }

    public PointedObject getAsPointedObject() {
        return new AtomPairPO(atoms, weights);
    }
}
