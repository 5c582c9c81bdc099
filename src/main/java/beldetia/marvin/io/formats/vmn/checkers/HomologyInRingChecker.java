/*
 * Reports pseudoatoms whose alias HomologyConstants.isAnyGroup rejects and that lie in a ring.
 * prepare skips molecules without homology and otherwise runs the bond classifier. check then
 * reads that classifier's ring membership by graph-union atom index, so prepare must run on the
 * same molecule first, as VMNPseudoAtomChecker.check1 does.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;
import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.Molecule;
import beldetia.util.RgMoleculeBondClassifier;

/**
 * Finds non-XX type homology atoms in rings.
 * <p/>
 * This checker uses error "VMN_HOMOLOGY_IN_RING_ERROR".
 */
@CheckerInfo(
        name = "Homology in Ring Checker",
        localMenuName = "Homology in Ring",
        description = "Detects non-XX type homology atoms in rings.",
        noErrorMessage = "Homology in ring is OK.",
        oneErrorMessage = "Non-XX type homology atom in ring.",
        moreErrorMessage = "Non-XX type homology atoms in rings.",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "homologyinringerror"
)
public class HomologyInRingChecker extends VMNPseudoAtomChecker {

    public static final String VMN_HOMOLOGY_IN_RING_ERROR = "VMN_HOMOLOGY_IN_RING_ERROR";

    /**
     * Holds the results of the most recent classify call, shared between prepare and check.
     */
    private RgMoleculeBondClassifier classifier;

    public HomologyInRingChecker() {
        super(VMN_HOMOLOGY_IN_RING_ERROR);
        classifier = new RgMoleculeBondClassifier();
    }

    /** {@inheritDoc} */
    @Override
    public boolean prepare(Molecule molecule) {
        // A false return makes check1 return null without visiting any atom.
        if (!HomologyConstants.containsHomology(molecule)) { return false; }

        classifier.classify(molecule);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean check(String alias, int index) {
        // Aliases that isAnyGroup accepts pass whatever their ring membership.
        if (!HomologyConstants.isAnyGroup(alias)) {
            // TRUE fails the atom and UNKNOWN throws; any other value leaves the switch and
            // reaches return true.
            switch (classifier.getRingmembershipOfAtom(index)) {
                case TRUE:
                    return false;
                case UNKNOWN:
                    // index + 1 gives a 1-based atom number in the message.
                    throw new IllegalArgumentException(
                            "Ring membership of non-XX homology atom " + (index + 1) + " is ambiguous.");
            }
        }
        return true;
    }
}
