package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Helpers for the attachment points of R-group members.
 */
public final class MolImportUtil {

    private MolImportUtil() {
    }

    /** The bonds of the atom plus its attachment points. */
    public static int countBondsAndAttachments(MolAtom atom) {
        return atom.getBondCount() + Integer.bitCount(atom.getAttach());
    }

    /**
     * The atoms that hold the attachment points: element i holds point i + 1 (an attach bit, or an
     * attachment point atom of that order). The array ends before the first point that no atom holds.
     */
    public static MolAtom[] getAttachments(MoleculeGraph def) {
        java.util.List<MolAtom> result = new java.util.ArrayList<MolAtom>();
        for (int bit = 0; bit < 31; bit++) {
            MolAtom holder = null;
            for (int i = 0; i < def.getAtomCount() && holder == null; i++) {
                MolAtom a = def.getAtom(i);
                if (a.getAtno() == MolAtom.ATTACHMENT ? a.getRgroupAttachmentPointOrder() == bit + 1 : (a.getAttach() & (1 << bit)) != 0) {
                    holder = def.getAtom(i);
                }
            }
            if (holder == null) {
                break;
            }
            result.add(holder);
        }
        return result.toArray(new MolAtom[result.size()]);
    }
}
