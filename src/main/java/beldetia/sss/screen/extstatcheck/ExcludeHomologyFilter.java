package beldetia.sss.screen.extstatcheck;

import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Atom calculator filter which does not accept Homology atoms.
 *
 */
public class ExcludeHomologyFilter implements CalculatorFilter {

    /**
     * Every homology atom is rejected, cyclic or not; only the alias string decides.
     */
    @Override
    public boolean acceptAtom(MolAtom a, int origIdx) {
        return !HomologyConstants.isHomology(a.getAliasstr());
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
