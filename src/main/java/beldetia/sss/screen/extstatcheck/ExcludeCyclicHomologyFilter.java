package beldetia.sss.screen.extstatcheck;

import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Atom calculator filter which does not accept cyclic Homology atoms.
 */
public class ExcludeCyclicHomologyFilter implements CalculatorFilter {

    /**
     * Constructor.
     */
    public ExcludeCyclicHomologyFilter() {
    }

    /**
     * The decision rests on the alias string only, so origIdx and the molecule are ignored.
     */
    @Override
    public boolean acceptAtom(MolAtom a, int origIdx) {
        return !HomologyConstants.isCyclicHomology(a.getAliasstr());
    }

    /**
     * Has no function.
     *
     * @param m molecule, which contains an atom.
     */
    @Override
    public void setWholeMolecule(Molecule m) {
        // has no function.
    }
}
