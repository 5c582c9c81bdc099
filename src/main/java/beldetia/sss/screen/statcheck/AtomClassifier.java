package beldetia.sss.screen.statcheck;

import beldetia.core.calculations.BondClassifier;
import beldetia.core.calculations.RingClassifier;
import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.RgMoleculeBondClassifier;


/**
 * Determine whether ligand atoms can be cyclic or non-cyclic.
 */
public class AtomClassifier {
    private RingClassifier classifier;

    /**
     * Calculate atom properties for the ligand.
     */
    public void classify(Molecule mol) {
        // R-group molecules need their own classifier. classify must run before any canBe* call,
        // or classifier is still null.
        if (mol instanceof RgMolecule) {
            classifier = new RgMoleculeBondClassifier();
        } else {
            classifier = new BondClassifier();
        }
        classifier.classify(mol);
    }

    /**
     * Returns true if the ligand atom can be in a ring.
     * @param origIdx original index of the ligand atom
     * @return true if the ligand atom can be in a ring
     */
    public boolean canBeCyclic(MolAtom a, int origIdx) {
        // An unknown alias makes the atom count as both cyclic and acyclic.
        return isCyclic(a, origIdx) || HomologyConstants.isUnknown(a.getAliasstr());
    }

    /**
     * Returns true if the ligand atom can be outside any ring.
     * @param origIdx original index of the ligand atom
     * @return true if the ligand atom can be outside any ring
     */
    public boolean canBeAcyclic(MolAtom a, int origIdx) {
        return !isCyclic(a, origIdx) || HomologyConstants.isUnknown(a.getAliasstr());
    }

    private boolean isCyclic(MolAtom a, int origIdx) {
        // origIdx indexes the molecule last passed to classify.
        return classifier.isRingAtom(origIdx) || HomologyConstants.isCyclicHomology(a.getAliasstr());
    }
}
