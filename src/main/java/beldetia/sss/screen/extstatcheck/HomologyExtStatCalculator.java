/*
 * Turns one homology-group atom into extended statistics, starting from its atomic statistics.
 * Metallic and any-atom groups stand for a single atom, so each atom type they allow is added as
 * optional in every given environment. Other groups add each possible type only to the
 * any-environment index, with a count range from zero to its maximum.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.enumeration.homology.HomologyConstants;
import beldetia.sss.screen.deprecated.SingleRangeIntegerSet;
import beldetia.sss.screen.statcheck.atomic.AtomicStatComponentStorage;
import beldetia.sss.screen.statcheck.atomic.HomologyAtomicStatCalculator;
import beldetia.struc.MolAtom;

import java.util.Set;

public class HomologyExtStatCalculator {

    /**
     * A single static handler, shared by every call.
     */
    private static BondEnvironmentHandler envHandler = ExtStatGenerator.getEnvironmentHandler();

    public static QADExtStatStorage calculateStatistics(MolAtom hgAtom,
            Set<Integer> envIndexes) {
        AtomicStatComponentStorage atomicStat = HomologyAtomicStatCalculator.calculateStatistics(hgAtom);
        QADExtStatStorage extStat = ExtStatGenerator.getStorage();
        String pseudo = hgAtom.getAliasstr();
        // single atom
        if (HomologyConstants.isMetallicHomology(pseudo) || HomologyConstants.isAnyAtom(pseudo)) {
            for (int atno : extStat.getHandledAtomTypes()) {
                if (atomicStat.getMax(atno) > 0) {
                    // A single-atom group may allow at most one atom of each type; a maximum of 2
                    // throws.
                    if (atomicStat.getMax(atno) != 1) {
                        throw new IllegalStateException("Illegal statistics for single-atom homology group");
                    }
                    for (Integer env : envIndexes) {
                        extStat.add(atno, env, true);
                    }
                }
            }
        } // multi-atom group: count range in any environment
        else {
            for (int atno : extStat.getHandledAtomTypes()) {
                if (atomicStat.getMax(atno) > 0) {
                    // For example, a maximum of 3 carbons becomes the range 0..3 in environment 0.
                    // envIndexes is not used in this branch.
                    extStat.add(atno, envHandler.getAnyEnvironmentIndex(),
                            new SingleRangeIntegerSet(0, atomicStat.getMax(atno)));
                }
            }
        }

        return extStat;
    }
}
