/*
 * For each bond stored by DTOnRAtomChecker, removes the hydrogen end from the result's molecule,
 * keeping the R-atom.
 */
package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Removes D/T ligands of R-atoms.
 */
@FixesExternal("VMN_DT_ON_RATOM")
@FixerInfo(
        name = "Fixes D/T on R-atoms.",
        description = "Deletes D/T ligands of R-atoms.",
        actionStringToken = "fixdtonratom"
)
public class DTOnRAtomFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        Molecule mol = result.getMolecule();
        List<MolBond> bonds = result.getBonds();

        for (MolBond bond : bonds) {
            // atom1 is chosen when it is hydrogen; the checker guarantees the other end is an
            // R-atom.
            MolAtom atom = (bond.getAtom1().getAtno() == 1) ? bond.getAtom1() : bond.getAtom2();
            assert atom.isSpecIsotopeSymbolUsed();
            assert bond.getOtherAtom(atom).getAtno() == MolAtom.RGROUP;
            mol.removeAtom(atom);
        }
        // Returns true whether or not the list had bonds.
        return true;
    }
}
