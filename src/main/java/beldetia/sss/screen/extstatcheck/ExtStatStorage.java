/*
 * Declares what an extended-statistic screen storage offers: queries by atom type and
 * bond-environment index, additions of counts or ranges, and and/or combination, both as
 * two-argument results and in place.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.sss.screen.deprecated.IntegerSet;
import beldetia.sss.screen.deprecated.ScreenStorage;

public interface ExtStatStorage<Stor extends ExtStatStorage> extends ScreenStorage {

    // queries

    boolean isHandledAtomType(int atno);

    boolean isStoredAtomType(int atno);

    int[] getHandledAtomTypes();

    int[] getStoredAtomTypes();

    boolean isHandledBondEnvIndex(int atno, int envIndex);

    boolean isStoredBondEnvIndex(int atno, int envIndex);

    int[] getHandledBondEnvIndexes(int atno);

    int[] getStoredBondEnvIndexes(int atno);

    IntegerSet getBondEnvironmentStat(int atno, int envIndex);

    IntegerSet getBondEnvironmentCumulativeStat(int atno, int envIndex);

    // modifiers

    void add(int atno, int envIndex, boolean optional);

    void add(int atno, int[] envs, boolean optional);

    void add(int atno, int envIndex, IntegerSet stat);

    void add(int atno, int[] envs, IntegerSet stat);

    /**
     * ExtStatPropertyAggregator calls the two-argument forms on their first operand; the
     * single-argument forms below act on this storage.
     */
    Stor and(Stor t1, Stor t2);

    Stor or(Stor t1, Stor t2);

    void and(Stor other);

    void or(Stor other);
}
