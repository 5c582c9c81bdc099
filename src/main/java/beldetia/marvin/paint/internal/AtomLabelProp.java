package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * One kind of extra atom label (map number, index, query ...). AtomLabeller joins the labels of
 * the visible kinds.
 */
public interface AtomLabelProp {

    void setMol(MoleculeGraph mol);

    boolean isVisible(MolAtom atom);

    /** Appends the label and a separator. */
    void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex);
}
