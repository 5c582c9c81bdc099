package beldetia.struc.util.atomutil;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;

/**
 * The label text of an atom in SimpleTeX: mass number as superscript, the symbol (alias, R-group
 * or element) and, with option bit 2, the implicit hydrogens on the side away from the bonds.
 */
public class AtomSymbol {

    /** Option bit: show the implicit hydrogens. */
    public static final int HYDROGENS = 2;

    public static String generate(MolAtom atom, int opts, int flags, CTransform3D t) {
        StringBuilder sb = new StringBuilder();
        if (atom.getMassno() != 0) {
            sb.append("^{").append(atom.getMassno()).append('}');
        }
        String symbol = atom.getAliasstr() != null ? atom.getAliasstr() : atom.getSymbol();
        if (atom.getAtno() == MolAtom.RGROUP) {
            sb.append("R\\{").append(symbol.substring(1)).append('}');
        } else {
            sb.append(symbol);
        }
        int h = atom.getImplicitHcount();
        if ((opts & HYDROGENS) != 0 && h > 0 && atom.getAliasstr() == null) {
            String hs = h > 1 ? "H_{" + h + "}" : "H";
            if (AtomLabelDirection.calculate(atom, t, h) == 1) {
                sb.insert(0, hs);
            } else {
                sb.append(hs);
            }
        }
        return sb.toString();
    }
}
