/*
 * Adds "min-max," to the label, such as "1-3,", for atoms whose maximum repetition count is above
 * one.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/** Shows the repetition range of a link node. */
class AtomLinkNodeLabeller implements AtomLabelProp {

    public void setMol(MoleculeGraph mol) {
    }

    public boolean isVisible(MolAtom atom) {
        return atom.getMaxRepetitions() > 1;
    }

    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        sb.append(atom.getMinRepetitions()).append('-').append(atom.getMaxRepetitions()).append(',');
    }
}
