/*
 * Base for the checkers here: it passes the error code to ExternalStructureChecker and checks the
 * molecule as given, without expansion.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.ExternalStructureChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Map;

public abstract class VMNStructureChecker extends ExternalStructureChecker {

    public VMNStructureChecker(String errorCode) {
        super(errorCode);
    }

    /** {@inheritDoc} */
    @Override
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap,
                                      Map<MolBond, MolBond> bondMap) {
        // Checking the input itself leaves atomMap and bondMap unfilled.
        return molecule;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isValid() {
        // No setting can make these checkers invalid.
        return true;
    }
}
