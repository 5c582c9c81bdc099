package beldetia.enumeration;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of Markush expansion: which R-group definitions the root reaches, and whether a
 * structure has repeating units or link nodes to expand.
 */
public final class ExpansionUtil {

    private ExpansionUtil() {
    }

    /** The indexes of the R-group definitions reachable from the root through R-atoms. */
    public static Set<Integer> getReferencedRgroupIndexes(RgMolecule mol) {
        Set<Integer> reached = new LinkedHashSet<Integer>();
        List<Molecule> todo = new ArrayList<Molecule>();
        todo.add(mol.getRoot());
        for (int k = 0; k < todo.size(); k++) {
            for (MolAtom a : todo.get(k).getAtomArray()) {
                int index = a.getAtno() == MolAtom.RGROUP ? mol.findRgroupIndex(a.getRgroup()) : -1;
                if (index >= 0 && reached.add(index)) {
                    for (int j = 0; j < mol.getRgroupMemberCount(index); j++) {
                        todo.add(mol.getRgroupMember(index, j));
                    }
                }
            }
        }
        return reached;
    }

    /** The root and the R-group members, or the molecule itself. */
    static List<Molecule> fragments(Molecule m) {
        List<Molecule> l = new ArrayList<Molecule>();
        if (m instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) m;
            l.add(rg.getRoot());
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    l.add(rg.getRgroupMember(i, j));
                }
            }
        } else {
            l.add(m);
        }
        return l;
    }

    /** Whether a fragment has a repeating unit that is no polymer (a frequency range). */
    public static boolean containsRepeatingUnit(Molecule m) {
        for (Molecule f : fragments(m)) {
            for (Sgroup sg : f.getSgroupArray()) {
                if (sg instanceof RepeatingUnitSgroup && !PolymerUtil.isPolymerSgroup(sg)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether an atom repeats in a link node (more than one repetition). */
    public static boolean containsLinkNode(Molecule m) {
        for (Molecule f : fragments(m)) {
            for (MolAtom a : f.getAtomArray()) {
                if (a.getMaxRepetitions() > 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
