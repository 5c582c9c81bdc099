/*
 * Wraps a graphic object found under the pointer. The pointer position is the object's computed
 * center, and the highlight is drawn on the editor's document.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MoleculeGraph;

import java.awt.Graphics2D;

/**
 * A graphic object of the document under the pointer.
 */
public class MObjectPO implements PointedObject {

    private final MObject object;

    public MObjectPO(MObject o) {
        object = o;
    }

    public MObject getMObject() {
        return object;
    }

    public Object getContainedObject() {
        return object;
    }

    public MPoint getContainedObjectMPointerPos() {
        DPoint3 p = new DPoint3();
        // calcCenter fills a fresh DPoint3 on each call, so the returned point holds no earlier
        // result.
        object.calcCenter(p, null);
        return new MPoint(p);
    }

    public MolJoin highlightMe(Graphics2D g, SketchMode sm, MolJoin j, MoleculeGraph piece, MolEditor med) {
        // Only the painter draws; the join passes through untouched.
        med.getPainter().hilitObject(med.getDocument(), object, g);
        return j;
    }
}
