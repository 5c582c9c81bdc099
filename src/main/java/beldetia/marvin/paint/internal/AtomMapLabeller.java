/*
 * Adds the map number and a comma, such as "5,", to the label; atoms with a zero or negative map
 * number get none.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/** Labels mapped atoms with their map number. */
class AtomMapLabeller implements AtomLabelProp {

    public void setMol(MoleculeGraph mol) {
    }

    public boolean isVisible(MolAtom atom) {
        return atom.getAtomMap() > 0;
    }

    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        sb.append(atom.getAtomMap()).append(',');
    }
}
