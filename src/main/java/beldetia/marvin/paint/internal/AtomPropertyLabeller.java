/*
 * Labels an atom with each property whose key is not non-visible, as TeX-escaped key=value text
 * ended by a semicolon.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.marvin.paint.NonVisiblePropertyKey;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.Map;

/** Shows the visible properties of an atom as key=value pairs. */
class AtomPropertyLabeller implements AtomLabelProp {

    public void setMol(MoleculeGraph mol) {
    }

    /**
     * Stops at the first shown property; an atom whose properties are all non-visible gets no
     * label.
     */
    public boolean isVisible(MolAtom atom) {
        for (Map.Entry<String, Object> e : atom.propertySet()) {
            if (!NonVisiblePropertyKey.isNonVisiblePropertyKey(e.getKey())) {
                return true;
            }
        }
        return false;
    }

    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        for (Map.Entry<String, Object> e : atom.propertySet()) {
            if (!NonVisiblePropertyKey.isNonVisiblePropertyKey(e.getKey())) {
                // Key and value are joined before escaping, so special characters in either one
                // are escaped.
                sb.append(AbstractTeXDocument.escape(e.getKey() + "=" + e.getValue())).append(';');
            }
        }
    }
}
