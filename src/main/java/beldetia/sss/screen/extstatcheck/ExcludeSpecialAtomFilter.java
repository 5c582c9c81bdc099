package beldetia.sss.screen.extstatcheck;

import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class ExcludeSpecialAtomFilter implements CalculatorFilter {

    /**
     * The decision rests on the atom alone, so origIdx is ignored and setWholeMolecule needs no
     * setup.
     */
    @Override
    public boolean acceptAtom(MolAtom a, int origIdx) {
        // rejects special atom types and atoms with an equal translation property
        return a.getAtno() != MolAtom.ATTACHMENT && a.getAtno() != 137
                && a.getAtno() != 130
                && !HomologyConversionUtil.hasEqualTranslationProperty(a);
    }

    @Override
    public void setWholeMolecule(Molecule m) {
        // no function
    }
}
