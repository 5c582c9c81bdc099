/*
 * Wraps a "No Structure" label found under the pointer. The pointer position and the highlight
 * both use the label's location.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.struc.MPoint;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;

import java.awt.Graphics2D;

/**
 * A "No Structure" label under the pointer.
 */
public class NoStructurePO implements PointedObject {

    private final NoStructure noStructure;

    public NoStructurePO(NoStructure n) {
        noStructure = n;
    }

    /**
     * The return type is narrowed from Object to NoStructure, so callers need no cast.
     */
    public NoStructure getContainedObject() {
        return noStructure;
    }

    public MPoint getContainedObjectMPointerPos() {
        return new MPoint(noStructure.getLocation());
    }

    public MolJoin highlightMe(Graphics2D g, SketchMode sm, MolJoin j, MoleculeGraph piece, MolEditor med) {
        // The label is highlighted as a point, sized from the stick distance like a bond
        // highlight.
        med.getPainter().hilitPoint(noStructure.getLocation(), med.getStickdst() * 1.54, g);
        return j;
    }
}
