package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/** Shows the enhanced stereo group of an atom: "&n" for AND groups, "or n" for OR groups. */
class AtomStereoGroupLabeller implements AtomLabelProp {

    public void setMol(MoleculeGraph mol) {
    }

    public boolean isVisible(MolAtom atom) {
        int t = atom.getStereoGroupType();
        return t == MolAtom.STGRP_AND || t == MolAtom.STGRP_OR;
    }

    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        sb.append(atom.getStereoGroupType() == MolAtom.STGRP_AND ? "&" : "or")
          .append(atom.getStereoGroupNumber()).append(',');
    }
}
