/*
 * Static helpers for R-group molecules: one removes the R-group definitions whose id matches, the
 * other collects the R-group numbers carried by a molecule's atoms.
 */
package beldetia.alchemist.markushview.components.editors;

import beldetia.struc.IllegalRgroupDefinitionException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.HashSet;
import java.util.Set;

/**
 *  Some Utility Functions for RgMolecule handling
 *
 */
class RgMoleculeUtilities {

    /**
     * Scans definitions by index and removes each whose id equals rGroupId; an
     * IllegalRgroupDefinitionException is printed and ends the scan.
     */
    public static void removeRGroup(RgMolecule markushMolecule, Integer rGroupId) {
        try {
            for (int i = 0; i < markushMolecule.getRgroupCount(); i++) {
                int id = markushMolecule.getRgroupId(i);
                if (rGroupId.equals(id)) {
                    markushMolecule.removeRgroup(i);
                }
            }
        } catch (IllegalRgroupDefinitionException e) {
            e.printStackTrace();  // TODO exception handling
        }
    }

    public static Set<Integer> gatherRAtoms(Molecule molecule) {
        Set<Integer> rAtomSet = new HashSet<Integer>();
        MolAtom[] atoms = molecule.getAtomArray();
        for (MolAtom molAtom : atoms) {
            rAtomSet.add(molAtom.getRgroup());
        }
        // The value 0 is dropped, so atoms reporting 0, 1, 0, 3 give {1, 3}.
        rAtomSet.remove(0);
        return rAtomSet;
    }
}
