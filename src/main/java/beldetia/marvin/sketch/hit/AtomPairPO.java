/*
 * Wraps two atoms and their weights as the object under the pointer. highlightMe highlights the
 * pair when the sketch mode allows it and draws an incipient bond for two modes picked by class
 * name. It returns the join unchanged in every case.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.Graphics2D;

public class AtomPairPO implements PointedObject {

    private transient MolAtom[] atoms = new MolAtom[2];
    private double[] weights;

    /**
     * Only the first two entries of as are kept, so the array needs at least two; w is later
     * applied to the pointer position.
     */
    public AtomPairPO(MolAtom[] as, double[] w) {
        atoms[0] = as[0];
        atoms[1] = as[1];
        weights = w;
    }

    @Override
    public MolJoin highlightMe(Graphics2D g, SketchMode sm, MolJoin j, MoleculeGraph piece, MolEditor med) {
        MolPainter p = med.getPainter();
        //paint atoms
        if (sm.canPointToAtomPair()) {
            double sr = med.getStickdst() * 1.54;
            p.hilitAtomPair(atoms[0], atoms[1], sr, g);
        }

        // Modes are matched by their fully qualified class name, so a subclass of either mode does
        // not draw the incipient bond.
        String name = sm.getClass().getName();
        if (name.equals("beldetia.marvin.sketch.modules.EFlowSM") ||
                name.equals("beldetia.marvin.sketch.modules.EFlow1SM")) {
            p.paintIncipientBond(g, atoms);
        }

        return j;
    }

    @Override
    public Object getContainedObject() {
        return atoms;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        // The pointer position is the two atoms' set point, weighted by w.
        MAtomSetPoint p = new MAtomSetPoint(atoms);
        p.setWeights(weights);
        return p;
    }

}
