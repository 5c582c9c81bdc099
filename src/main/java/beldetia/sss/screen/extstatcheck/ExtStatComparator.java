/*
 * Compares a query descriptor against a target descriptor by walking every stored atom type and,
 * within it, every stored bond environment index. It compares the cumulative statistic sets of the
 * two sides for each pair. compare returns false at the first pair that fails and true otherwise.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.sss.screen.deprecated.IntegerSet;
import beldetia.sss.screen.deprecated.ScreenComparator;
import beldetia.sss.screen.deprecated.ScreenComparatorException;
import beldetia.sss.screen.util.U;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtStatComparator extends ScreenComparator<QADExtStatStorage, ExtStatGenerator> {

    Log log = LogFactory.getLog(ExtStatComparator.class);

    public ExtStatComparator(ExtStatGenerator gen) {
        super(gen);
    }

    @Override
    public boolean compare() throws ScreenComparatorException {
        QADExtStatStorage qd = getQueryDescriptor();
        QADExtStatStorage td = getTargetDescriptor();

        // Descriptors with different handled atom types cannot be compared, so this case throws
        // instead of returning a result.
        if (!U.equals(qd.getHandledAtomTypes(), td.getHandledAtomTypes())) {
            throw new IllegalStateException("Query and target descriptors are incompatible: handled atom types mismatch");
        }

        int[] atomTypes = null;
        // Full-structure search covers the atom types and environments stored on either side;
        // otherwise only those stored in the query are checked.
        if (isFullStructureSearch()) {

            atomTypes = U.union(qd.getStoredAtomTypes(), td.getStoredAtomTypes());
        } else {
            atomTypes = qd.getStoredAtomTypes();
        }

        for (int atno : atomTypes) {
            int[] bondEnvs = null;

            if (isFullStructureSearch()) {
                bondEnvs = U.union(qd.getStoredBondEnvIndexes(atno), td.getStoredBondEnvIndexes(atno));
            } else {
                bondEnvs = qd.getStoredBondEnvIndexes(atno);
            }

            for (int envId : bondEnvs) {
                if (isFullStructureSearch()) {
                    IntegerSet q = qd.getBondEnvironmentCumulativeStat(atno, envId);
                    IntegerSet t = td.getBondEnvironmentCumulativeStat(atno, envId);
                    // In full-structure mode the two sets must share at least one value.
                    if (!q.hasIntersection(t)) {
                        return false;
                    }
                } else {
                    IntegerSet q = qd.getBondEnvironmentCumulativeStat(atno, envId);
                    IntegerSet t = td.getBondEnvironmentCumulativeStat(atno, envId);
                    // Otherwise the query set's otherHasGreaterOrEqualElement test against the
                    // target set decides the pair.
                    if (!q.otherHasGreaterOrEqualElement(t)) {
                        return false;
                    }
                }

            }

        }
        return true;
    }
}
