/*
 * Immutable pairing of an atom with its painted bounding rectangle, used as the unit stored in
 * BorderAtomCache.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;

import java.awt.geom.Rectangle2D;

class AtomToBoundPair {

    private final MolAtom atom;
    private final Rectangle2D bounds;

    public AtomToBoundPair(MolAtom atom, Rectangle2D bound) {
        this.atom = atom;
        this.bounds = bound;
    }

    public MolAtom getAtom() {
        return atom;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }
}
