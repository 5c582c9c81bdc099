package beldetia.enumeration.homology;

import beldetia.struc.MolAtom;

/**
 * Helpers for converting homology group atoms.
 */
public final class HomologyConversionUtil {

    /** Atom property that marks a homology atom to be translated to an equal group only. */
    public static final String EQUAL_TRANSLATION_PROPERTY = "homologyEqualTranslation";

    private HomologyConversionUtil() {
    }

    /**
     * Turns the homology R atoms of the molecule (atoms with an alias "name (Rn)") back into
     * pseudo atoms named by the homology group. With removeDefinitions, the R-group definitions
     * that no other atom of an R-group molecule refers to any more are removed as well.
     */
    public static void deconvertHomologies(beldetia.struc.Molecule mol, boolean removeDefinitions) {
        java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
        for (MolAtom atom : mol.getAtomArray()) {
            if (HomologyConstants.isHomologyRAtom(atom)) {
                ids.add(atom.getRgroup());
                atom.setAliasstr(HomologyConstants.aliasToHomology(atom.getAliasstr()));
                atom.setAtno(MolAtom.PSEUDO);
                atom.setRgroup(0);
            }
        }
        if (removeDefinitions && mol instanceof beldetia.struc.RgMolecule) {
            beldetia.struc.RgMolecule rg = (beldetia.struc.RgMolecule) mol;
            for (MolAtom atom : mol.getAtomArray()) {
                if (atom.getAtno() == MolAtom.RGROUP) {
                    ids.remove(atom.getRgroup());
                }
            }
            for (int id : ids) {
                int i = rg.findRgroupIndex(id);
                if (i >= 0) {
                    rg.removeRgroup(i);
                }
            }
        }
    }

    /** Whether the atom carries the equal translation property with a true value. */
    public static boolean hasEqualTranslationProperty(MolAtom atom) {
        Object v = atom.getProperty(EQUAL_TRANSLATION_PROPERTY);
        return v != null && Boolean.parseBoolean(v.toString());
    }
}
