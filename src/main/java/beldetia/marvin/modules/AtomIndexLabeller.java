package beldetia.marvin.modules;

import beldetia.marvin.paint.internal.AtomLabelProp;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Labels atoms with their index, counted from 1 by default. Numbering type 1 labels every atom,
 * other types only the atoms with a visible symbol (not carbon).
 */
public class AtomIndexLabeller implements AtomLabelProp {

    private int offset = 1;
    private int numberingType = 1;

    public void setIndexOffset(int offset) {
        this.offset = offset;
    }

    public void setNumberingType(int type) {
        numberingType = type;
    }

    public void setMol(MoleculeGraph mol) {
    }

    public boolean isVisible(MolAtom atom) {
        return numberingType == 1 || atom.getAtno() != 6;
    }

    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        sb.append(atomIndex + offset).append(',');
    }
}
