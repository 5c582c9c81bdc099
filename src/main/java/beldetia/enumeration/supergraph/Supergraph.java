package beldetia.enumeration.supergraph;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

/**
 * A Markush structure as one graph. Its static tests tell a Markush structure from a plain one.
 */
public class Supergraph extends RgMolecule {

    /** An R-group molecule with R-group definitions, or a molecule with an R atom. */
    public static boolean isMarkushMolecule(Molecule mol) {
        if (mol instanceof RgMolecule && ((RgMolecule) mol).getRgroupCount() > 0) {
            return true;
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).getAtno() == MolAtom.RGROUP) {
                return true;
            }
        }
        return false;
    }

    /** Whether the molecule holds a Markush feature: R-groups, R atoms or atom lists. */
    public static boolean containsMarkushFeatures(Molecule mol) {
        if (isMarkushMolecule(mol)) {
            return true;
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).getAtno() == MolAtom.LIST) {
                return true;
            }
        }
        return false;
    }
}
