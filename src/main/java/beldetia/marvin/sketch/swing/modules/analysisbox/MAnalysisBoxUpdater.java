package beldetia.marvin.sketch.swing.modules.analysisbox;

import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

/**
 * Fills an analysis box with its terms' values and places it under its molecule.
 */
public class MAnalysisBoxUpdater {

    /** Gap between the molecule and the box, in molecule units. */
    private static final double GAP = 1;

    private final MAnalysisBox box;

    public MAnalysisBoxUpdater(MAnalysisBox box) {
        this.box = box;
    }

    /** The text: one line a term, calculated for the box's molecule. */
    public void updateContents() {
        Molecule mol = box.getMolecule();
        StringBuilder sb = new StringBuilder();
        for (MAnalysisBoxTerm t : box.getTerms()) {
            sb.append(sb.length() > 0 ? "\n" : "").append(t.evaluate(mol));
        }
        box.setText(sb.toString());
        box.fitText();
    }

    /** Puts the box's upper left corner under the molecule, at its left end. */
    public void updatePosition() {
        Molecule mol = box.getMolecule();
        double xmin = 0, ymin = 0;
        for (int i = 0; i < mol.getAtomCount(); ++i) {
            MolAtom a = mol.getAtom(i);
            xmin = i == 0 ? a.getX() : Math.min(xmin, a.getX());
            ymin = i == 0 ? a.getY() : Math.min(ymin, a.getY());
        }
        double w = box.getPoint(1).getX() - box.getPoint(0).getX();
        double h = box.getPoint(0).getY() - box.getPoint(3).getY();
        box.setCorners(new MPoint(xmin, ymin - GAP), new MPoint(xmin + w, ymin - GAP - h));
    }
}
