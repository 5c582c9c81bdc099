/*
 * Adds an atom's query label, TeX-escaped and ended by a semicolon, when that label is not empty.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/** Shows the query properties of an atom. */
class AtomQueryLabeller implements AtomLabelProp {

    private MolPainterCommon common;

    void setCommon(MolPainterCommon common) {
        this.common = common;
    }

    public void setMol(MoleculeGraph mol) {
    }

    public boolean isVisible(MolAtom atom) {
        // The query label must not be null, since isEmpty is called on it directly.
        return !atom.getQueryLabel().isEmpty();
    }

    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        sb.append(AbstractTeXDocument.escape(atom.getQueryLabel())).append(';');
    }
}
