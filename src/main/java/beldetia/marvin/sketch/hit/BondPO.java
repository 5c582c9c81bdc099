/*
 * Wraps a bond found under the pointer so that a tool can read it, get a pointer position from its
 * two end atoms, and highlight it. Highlighting draws through the editor's painter and returns the
 * given join unchanged.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.Graphics2D;

/**
 * A bond under the pointer.
 */
public class BondPO implements PointedObject {

    private final MolBond bond;

    public BondPO(MolBond b) {
        bond = b;
    }

    public MolBond getBond() {
        return bond;
    }

    public Object getContainedObject() {
        return bond;
    }

    public MPoint getContainedObjectMPointerPos() {
        // A new point over both end atoms is built on each call.
        return new MAtomSetPoint(new MolAtom[] {bond.getAtom1(), bond.getAtom2()});
    }

    public MolJoin highlightMe(Graphics2D g, SketchMode sm, MolJoin j, MoleculeGraph piece, MolEditor med) {
        // The highlight width is the editor's stick distance scaled by 1.54.
        med.getPainter().hilitBond(med.getMol(), bond, med.getStickdst() * 1.54, g);
        return j;
    }
}
