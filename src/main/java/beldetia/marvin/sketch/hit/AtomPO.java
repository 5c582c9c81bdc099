/*
 * Wraps one atom as the object under the pointer. highlightMe draws the atom's highlight, plus
 * that of any extra S-group the editor links to it. The atom also serves as the contained object
 * and, wrapped as a one-atom set point, as its position.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeDrawingUtil;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.Graphics2D;

public class AtomPO implements PointedObject {

    private transient MolAtom atom;

    public AtomPO(MolAtom atom) {
        this.atom = atom;
    }

    @Override
    public MolJoin highlightMe(Graphics2D g, SketchMode sm, MolJoin j, MoleculeGraph piece, MolEditor med) {

        // When a non-bond piece is present and a floating object is painted, nothing is drawn and
        // the join is returned unchanged, unless a join exists and the piece is an atom.
        if (piece != null && !MoleculeDrawingUtil.isBond(piece)
                && sm.isFloatingObjectPainted()
                && (j == null || !MoleculeDrawingUtil.isAtom(piece))) {
            return j;
        }
        // highlight S group
        Sgroup hsg = med.getExtraSgroup(atom);
        if (hsg != null) {
            med.getPainter().hilitSgroup(med.getMol(), hsg, g);
        }
        // The highlight radius is 1.54 stick distances, 15.4 for a distance of 10; returning null
        // afterwards drops the join.
        double sr = med.getStickdst() * 1.54;
        med.getPainter().hilitAtom(atom, sr, g);
        return null;
    }

    public MolAtom getAtom() {
        return atom;
    }

    @Override
    public Object getContainedObject() {
        return atom;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        MolAtom [] atoms = new MolAtom [1];
        atoms[0] = atom;
        return new MAtomSetPoint(atoms);
    }
}
