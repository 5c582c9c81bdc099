package beldetia.marvin.modules.reaction;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MTextBox;

import java.util.ArrayList;
import java.util.List;

/**
 * The arrows of a molecule's document, in document order.
 */
public class ArrowCollection {

    private final List<MPolyline> arrows = new ArrayList<MPolyline>();

    public ArrowCollection(MoleculeGraph mol) {
        MDocument doc = mol.getDocument();
        for (int i = 0; doc != null && i < doc.getObjectCount(); i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MPolyline && !(o instanceof MTextBox) && ((MPolyline) o).isArrow()) {
                arrows.add((MPolyline) o);
            }
        }
    }

    /** The first arrow, or null. */
    public MPolyline getFirstArrow() {
        return arrows.isEmpty() ? null : arrows.get(0);
    }

    /** Whether the line can serve as a reaction arrow: two points plus a head. */
    public static boolean couldBeReactionArrow(MPolyline arrow) {
        return arrow != null && arrow.isArrow() && arrow.getPointCount() == 2;
    }
}
