package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;

/**
 * Base for checkers that judge each pseudoatom by its alias and graph-union index; results list
 * failing atoms only, with no bonds.
 */
public abstract class VMNPseudoAtomChecker extends VMNStructureChecker {

    public VMNPseudoAtomChecker(String errorCode) {
        super(errorCode);
    }

    /** {@inheritDoc} */
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // A declined molecule returns null, the same as a molecule with no errors.
        if (!prepare(molecule)) { return null; }

        MoleculeGraph union = molecule.getGraphUnion();
        ArrayList<MolAtom> atoms = new ArrayList<>();

        int count = union.getAtomCount();
        for (int i = 0; i < count; i++) {
            MolAtom atom = union.getAtom(i);
            // i is the graph-union index, matching whatever prepare built over that union.
            if (atom.isPseudo() && !check(atom.getAliasstr(), i)) {
                atoms.add(atom);
            }
        }

        int errorCount = atoms.size();
        return errorCount > 0 ? new VMNCheckerResult(this, atoms, null, molecule, getErrorCode()) : null;
    }

    /**
     * Called prior to running {@link #check(String, int)} on every pseudoatom.
     *
     * @param molecule to be checked
     * @return true iff the checker should be run on this molecule
     */
    public boolean prepare(Molecule molecule) {
        return true;
    }

    /**
     * @param alias of the pseudoatom
     * @param index of the pseudoatom in the graph union
     * @return true if pseudoatom is OK
     */
    public abstract boolean check(String alias, int index);
}
