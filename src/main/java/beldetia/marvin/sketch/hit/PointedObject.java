package beldetia.marvin.sketch.hit;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.struc.MPoint;
import beldetia.struc.MoleculeGraph;

import java.awt.Graphics2D;

/**
 * The object under the pointer, as the current generation's tools see it.
 */
public interface PointedObject {

    /** The document object or chemical object pointed at. */
    Object getContainedObject();

    /** The point the pointer stands for over this object. */
    MPoint getContainedObjectMPointerPos();

    /**
     * Highlights the object for the tool and the piece it puts down.
     *
     * @return the join to go on with (the given one)
     */
    MolJoin highlightMe(Graphics2D g, SketchMode sm, MolJoin j, MoleculeGraph piece, MolEditor med);
}
