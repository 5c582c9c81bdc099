/*
 * Finds hydrogen atoms drawn with an isotope symbol whose neighbour is an R-atom. It collects the
 * connecting bonds for DTOnRAtomFixer and the distinct R-atoms for the error count. An R-atom
 * carrying two such ligands therefore counts once, but both of its bonds are listed.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;

/**
 * Finds R-atoms with D or T ligand.
 * <p/>
 * This checker uses error "VMN_DT_ON_RATOM".
 */
@CheckerInfo(
        name = "Deuterium or Tritium on R-atom Error Checker",
        localMenuName = "DT on R-atom Error",
        description = "Detects R-atoms with D or T ligands.",
        noErrorMessage = "No R-atom with D or T ligands found.",
        oneErrorMessage = "DT on R-atom.",
        moreErrorMessage = "DT on R-atoms.",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "dtonratomerror"
)
public class DTOnRAtomChecker extends VMNStructureChecker {

    public static final String VMN_DT_ON_RATOM = "VMN_DT_ON_RATOM";

    public DTOnRAtomChecker() {
        super(VMN_DT_ON_RATOM);
    }

    /** {@inheritDoc} */
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        ArrayList<MolAtom> atoms = new ArrayList<>();
        ArrayList<MolBond> bonds = new ArrayList<>();
        MoleculeGraph union = molecule.getGraphUnion();

        int count = union.getAtomCount();
        for (int i = 0; i < count; i++) {
            MolAtom atom = union.getAtom(i);
            if (atom.getAtno() == 1 && atom.isSpecIsotopeSymbolUsed()) {
                // Asserts run only when enabled; otherwise only bond 0 and ligand 0 are read, and
                // any further ligands are ignored.
                assert atom.getBondCount() == 1;
                MolBond bond = atom.getBond(0);
                MolAtom dtligand = atom.getLigand(0);
                // 134: R-atom
                if (dtligand.getAtno() == MolAtom.RGROUP) {
                    bonds.add(bond);
                    // The contains check keeps each R-atom once, so several labelled hydrogens on
                    // it yield one error.
                    if (!atoms.contains(dtligand)) { atoms.add(dtligand); }
                }
            }
        }
        // Counts distinct R-atoms, not bonds.
        int errorCount = atoms.size();
        return errorCount > 0 ? new VMNCheckerResult(this, atoms, bonds, molecule, getErrorCode()) : null;
    }
}
