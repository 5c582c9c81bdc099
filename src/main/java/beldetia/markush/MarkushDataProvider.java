package beldetia.markush;

import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the parts of a Markush structure know of the whole: each part atom's index in the whole
 * structure, and whether an atom is (or may be) a hydrogen.
 */
public class MarkushDataProvider {

    /** Whether an atom is a hydrogen. */
    public enum IsHAtom {
        YES,
        NO,
        MAYBE
    }

    private static final Map<Molecule, int[]> ATOM_INDEX_MAPS = new WeakHashMap<Molecule, int[]>();

    static synchronized void setAtomIndexMap(Molecule part, int[] map) {
        ATOM_INDEX_MAPS.put(part, map);
    }

    /** For each atom of the part, its index in the whole structure (-1 for added atoms), or null. */
    public static synchronized int[] getAtomIndexMap(Molecule part) {
        return ATOM_INDEX_MAPS.get(part);
    }

    /** Hydrogen: YES; an atom list with H, an any-group or unknown group: MAYBE; else NO. */
    public static IsHAtom isHAtom(MolAtom atom) {
        if (atom.getAtno() == 1) {
            return IsHAtom.YES;
        }
        if (atom.getAtno() == MolAtom.LIST && atom.getList() != null) {
            for (int e : atom.getList()) {
                if (e == 1) {
                    return IsHAtom.MAYBE;
                }
            }
        }
        String alias = atom.isPseudo() ? atom.getAliasstr() : null;
        if (alias != null && (HomologyConstants.isAnyGroup(alias) || HomologyConstants.isUnknown(alias))) {
            return IsHAtom.MAYBE;
        }
        return IsHAtom.NO;
    }
}
