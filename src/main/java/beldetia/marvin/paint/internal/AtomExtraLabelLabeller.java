/*
 * Adds an atom's extra label and a comma to the joined label when that text is neither null nor
 * empty.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/** Shows the extra label text of an atom. */
class AtomExtraLabelLabeller implements AtomLabelProp {

    public void setMol(MoleculeGraph mol) {
    }

    public boolean isVisible(MolAtom atom) {
        return atom.getExtraLabel() != null && !atom.getExtraLabel().isEmpty();
    }

    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        sb.append(atom.getExtraLabel()).append(',');
    }
}
