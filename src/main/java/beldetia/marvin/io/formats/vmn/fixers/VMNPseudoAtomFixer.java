package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.struc.MolAtom;

import java.util.List;

public abstract class VMNPseudoAtomFixer extends AbstractStructureFixer {

    /** {@inheritDoc} */
    @Override
    public boolean fix(final StructureCheckerResult result) {
        List<MolAtom> atoms = result.getAtoms();
        for (MolAtom atom : atoms) {
            // Stops at the first failure; atoms fixed earlier stay changed and the later ones stay
            // untouched.
            if (!fix(atom)) { return false; }
        }
        return true;
    }

    /**
     * Corrects the pseudoatom that has an invalid alias.
     *
     * @param pseudo is pseudoatom to fix; it belongs to a molecule
     *               and its graph union
     * @return true if fix succeeded, false if not
     */
    public abstract boolean fix(MolAtom pseudo);
}
