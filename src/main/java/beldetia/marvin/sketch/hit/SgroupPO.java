/*
 * Wraps an S-group found under the pointer. Its pointer position comes from the group's atoms, and
 * the highlight is drawn against the group's own parent molecule.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.struc.MPoint;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.Graphics2D;

/**
 * An S-group (its bracket or label) under the pointer.
 */
public class SgroupPO implements PointedObject {

    private final Sgroup sgroup;

    public SgroupPO(Sgroup sg) {
        sgroup = sg;
    }

    public Sgroup getSgroup() {
        return sgroup;
    }

    public Object getContainedObject() {
        return sgroup;
    }

    public MPoint getContainedObjectMPointerPos() {
        // The point stands for all of the group's atoms, taken from a fresh atom array.
        return new MAtomSetPoint(sgroup.getAtomArray());
    }

    public MolJoin highlightMe(Graphics2D g, SketchMode sm, MolJoin j, MoleculeGraph piece, MolEditor med) {
        // The parent molecule is used rather than the editor's molecule, so the group is painted
        // in the structure that holds it.
        med.getPainter().hilitSgroup(sgroup.getParentMolecule(), sgroup, g);
        return j;
    }
}
