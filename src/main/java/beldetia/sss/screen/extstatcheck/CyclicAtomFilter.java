/*
 * Treats an atom as cyclic when the ring classifier built in setWholeMolecule marks its original
 * index or its alias is a cyclic homology. acceptAtom also takes atoms with an unknown homology
 * alias. setWholeMolecule must run before either test.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.core.calculations.BondClassifier;
import beldetia.core.calculations.RingClassifier;
import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.RgMoleculeBondClassifier;

public class CyclicAtomFilter implements CalculatorFilter {

    private RingClassifier classifier;

    @Override
    public boolean acceptAtom(MolAtom a, int origIdx) {
        return isCyclicAtom(a, origIdx) || HomologyConstants.isUnknown(a.getAliasstr());
    }

    public boolean isCyclicAtom(MolAtom a, int origIdx) {
        return classifier.isRingAtom(origIdx)|| HomologyConstants.isCyclicHomology(a.getAliasstr());
    }

    @Override
    public void setWholeMolecule(Molecule m) {
        // RgMolecule input gets its own classifier type; other molecules use BondClassifier.
        if (m instanceof RgMolecule) {
            classifier = new RgMoleculeBondClassifier();
        } else {
            classifier = new BondClassifier();
        }

        classifier.classify(m);
    }
}
