/*
 * Keeps, for each handled atomic number and each bond environment index, an IntegerSet of counts,
 * in a jagged array reached through a lookup from atomic number to slot. The add methods record a
 * required or optional occurrence, or sum in a given set, and each of them clears the cached
 * cumulative table. getBondEnvironmentCumulativeStat rebuilds that cache on demand by adding every
 * stored stat to its own environment and to each sub-environment the BondEnvironmentHandler
 * reports. and/or merge another storage into this one by summing or uniting sets entry by entry,
 * and the two-argument forms do the same into a fresh storage with this one's atom types.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.sss.screen.MarkushScreenStorage;
import beldetia.sss.screen.deprecated.IntegerSet;
import beldetia.sss.screen.deprecated.RawDataHandlers;
import beldetia.sss.screen.deprecated.SingleRangeIntegerSet;
import beldetia.sss.screen.deprecated.ZeroOnlyIntegerSet;
import beldetia.sss.screen.util.U;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class QADExtStatStorage implements MarkushScreenStorage {

    Log log = LogFactory.getLog(QADExtStatStorage.class);

    BondEnvironmentHandler ehandler;

    /**
     * Handled atomic numbers in ascending order; slot i of storeds belongs to representedAtno[i].
     */
    int[] representedAtno;
    /**
     * Maps an atomic number to its slot, or to -1 when that number is not handled; its length is
     * the highest handled number plus one, so callers must bounds-check before indexing.
     */
    int[] representedAtnoLookup;

    /**
     * Per slot, null until an add or traverse first touches that atom type, then an array of
     * ehandler.getEnvironmentCount() entries that each stay null until that environment is
     * recorded.
     */
    IntegerSet[][] storeds;
    /**
     * Lazily built sums over sub-environments; null means stale, and every method that changes
     * storeds sets it back to null.
     */
    IntegerSet[][] cumulative = null;

    //=========================================================================
    //    Constructors
    //=========================================================================
    public QADExtStatStorage(
        BondEnvironmentHandler ehandler,
        int lowestAtnoRepresented, int highestAtnoRepresented) {

        if (log.isDebugEnabled()) {
            log.debug(
                "Constructed, atno range: "+lowestAtnoRepresented+"-"+highestAtnoRepresented);
        }

        // Both checks keep the array lengths below non-negative and every lookup index valid.
        if (lowestAtnoRepresented > highestAtnoRepresented) {
            throw new IndexOutOfBoundsException(
                "Lowest represented atomic number "+lowestAtnoRepresented
                    +" is greater than the highest "+highestAtnoRepresented);
        }

        if (lowestAtnoRepresented < 0) {
            throw new IndexOutOfBoundsException(
                "Lowest atomic number is invalid: "+lowestAtnoRepresented);
        }

        this.ehandler = ehandler;
        // Example: the range 6..8 gives representedAtno {6, 7, 8}, a lookup of length 9 with 6, 7
        // and 8 mapped to 0, 1 and 2, and 0..5 left at -1.
        representedAtno = new int[highestAtnoRepresented - lowestAtnoRepresented + 1];
        storeds = new IntegerSet[highestAtnoRepresented - lowestAtnoRepresented + 1][];

        representedAtnoLookup = new int[highestAtnoRepresented + 1];
        Arrays.fill(representedAtnoLookup, -1);

        for (int i = 0; i < representedAtno.length; i++) {
            representedAtno[i]       = i + lowestAtnoRepresented;
            representedAtnoLookup[i + lowestAtnoRepresented] = i;
        }
    }

    public QADExtStatStorage(
        BondEnvironmentHandler ehandler, int[] atnosRepresented) {

        if (log.isDebugEnabled()) {
            log.debug(
                "Constructed, atnos: "+U.sel(atnosRepresented));
        }

        this.ehandler = ehandler;

        // With no atom types every isHandled check fails, so any add throws
        // IllegalArgumentException and the storage can only stay empty.
        if (atnosRepresented.length == 0) {
            if (log.isInfoEnabled()) {
                log.info("No atomic environments represented, will work in a quite stupid mode");
            }
            representedAtno       = new int[0];
            representedAtnoLookup = new int[0];
            storeds               = new IntegerSet[0][];
            return;
        }

        representedAtno = U.clone(atnosRepresented);
        storeds         = new IntegerSet[representedAtno.length][];

        // Sorting puts the lowest number at index 0, so one check catches negatives, and places
        // duplicates side by side for the adjacent-pair check below.
        Arrays.sort(representedAtno);

        if (representedAtno[0] < 0) {
            throw new IndexOutOfBoundsException(
                "Lowest atomic number is invalid: "+representedAtno[0]);
        }

        for (int i = 1; i < representedAtno.length; i++) {
            if (representedAtno[i-1] == representedAtno[i]) {
                throw new IndexOutOfBoundsException(
                    "Duplicate atomic number found: "+representedAtno[i]);
            }
        }

        // The last element is the largest after sorting. Example: {8, 1, 6} sorts to {1, 6, 8},
        // giving a lookup of length 9 with 1, 6 and 8 mapped to 0, 1 and 2.
        representedAtnoLookup = new int[representedAtno[representedAtno.length - 1] + 1];
        Arrays.fill(representedAtnoLookup, -1);

        for (int i = 0; i < representedAtno.length; i++) {
            representedAtnoLookup[representedAtno[i]] = i;
        }
    }

    //=========================================================================
    //    Storage access
    //=========================================================================
    public boolean isHandledAtomType(int atno) {
        // A handled type only has a lookup slot; isStoredAtomType additionally needs its storeds
        // entry allocated.
        if (atno < 0 || atno >= representedAtnoLookup.length) {
            return false;
        }
        return representedAtnoLookup[atno] >= 0;
    }

    public boolean isStoredAtomType(int atno) {
        if (atno < 0 || atno >= representedAtnoLookup.length || representedAtnoLookup[atno] < 0) {
            return false;
        }
        return storeds[representedAtnoLookup[atno]] != null;
    }

    public int[] getHandledAtomTypes() {
        // The field itself is returned, in ascending order.
        return representedAtno;
    }

    public int[] getStoredAtomTypes() {
        // Two passes: one counts allocated slots to size the result, one fills it, so the numbers
        // come out ascending.
        int ct = 0;
        for (int i = 0; i < storeds.length; i++) {
            if (storeds[i] != null) {
                ct++;
            }
        }
        int[] ret = new int[ct];
        ct = 0;
        for (int i = 0; i < storeds.length; i++) {
            if (storeds[i] != null) {
                ret[ct] = representedAtno[i];
                ct++;
            }
        }
        return ret;
    }

    public boolean isHandledBondEnvIndex(int atno, int envIndex) {
        if (!isHandledAtomType(atno)) {
            return false;
        }
        // The valid range 0..getEnvironmentCount()-1 is the same for every handled atom type.
        return (envIndex >= 0 && envIndex < ehandler.getEnvironmentCount());
    }

    public boolean isStoredBondEnvIndex(int atno, int envIndex) {
        if (!isHandledBondEnvIndex(atno, envIndex)) {
            return false;
        }
        if (storeds[representedAtnoLookup[atno]] == null) {
            return false;
        }
        return storeds[representedAtnoLookup[atno]][envIndex] != null;
    }

    /**
     * Unhandled atom types give null rather than an empty array.
     */
    public int[] getHandledBondEnvIndexes(int atno) {
        if (!isHandledAtomType(atno)) {
            return null;
        }
        return U.gen(ehandler.getEnvironmentCount());
    }

    /**
     * Null for atom types with no allocated slot; otherwise the recorded environment indexes in
     * ascending order.
     */
    public int[] getStoredBondEnvIndexes(int atno) {
        if (!isStoredAtomType(atno)) {
            return null;
        }
        int ct = 0;
        IntegerSet[] s = storeds[representedAtnoLookup[atno]];
        for (int i = 0; i < s.length; i++) {
            if (s[i] != null) {
                ct++;
            }
        }
        int[] ret = new int[ct];
        ct = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] != null) {
                ret[ct] = i;
                ct++;
            }
        }
        return ret;
    }

    public IntegerSet getBondEnvironmentStat(int atno, int envIndex) {
        // Anything not recorded reads as ZeroOnlyIntegerSet.INSTANCE instead of null, so callers
        // never need a null check.
        if (!isStoredBondEnvIndex(atno, envIndex)) {
            return ZeroOnlyIntegerSet.INSTANCE;
        }
        if (storeds[representedAtnoLookup[atno]][envIndex] == null) {
            return ZeroOnlyIntegerSet.INSTANCE;
        }
        return storeds[representedAtnoLookup[atno]][envIndex];
    }

    private void addToCumulative(IntegerSet stat, int atno, int envIndex) {
        // The caller must have allocated cumulative and pass a handled atno. The first
        // contribution to an entry goes in as stat.clone(), and later ones are summed into that
        // entry rather than into the stat passed in.
        int aindex = representedAtnoLookup[atno];
        if (cumulative[aindex] == null) {
            cumulative[aindex] = new IntegerSet[ehandler.getEnvironmentCount()];
        }
        if (cumulative[aindex][envIndex] == null) {
            cumulative[aindex][envIndex] = stat.clone();
        } else {
            cumulative[aindex][envIndex].sumWith(stat);
        }
        if (log.isTraceEnabled()) {
            log.trace("        New stat: " + cumulative[aindex][envIndex].toString());
        }
    }

    public IntegerSet getBondEnvironmentCumulativeStat(int atno, int envIndex){

        // Unhandled indexes throw here even before the cache is built, unlike
        // getBondEnvironmentStat, which returns a zero-only set.
        if (!isHandledBondEnvIndex(atno, envIndex)) {
            throw new IllegalArgumentException("Unhandled environment "+envIndex+" for atno "+atno);
        }
        // The cache is built at most once between changes, since each add and traverse resets it
        // to null.
        if (cumulative == null) {

            if (log.isDebugEnabled()) {
                log.debug("Calculate cumulative");
            }

            // Same outer length as storeds; slots of atom types with nothing stored stay null and
            // read as zero-only below.
            cumulative = new IntegerSet[storeds.length][];

            int[] storedatypes = getStoredAtomTypes();

            for (int i = 0; i < storedatypes.length; i++) {

                int atype = storedatypes[i];

                int[] storedenvs = getStoredBondEnvIndexes(atype);

                for (int j = 0; j < storedenvs.length; j++) {

                    int env = storedenvs[j];
                    IntegerSet stat = getBondEnvironmentStat(atype, env);

                    if (log.isTraceEnabled()) {
                        log.trace("    Base atype: "+atype+" env: "+env
                            +" ("+ehandler.toString(env)+")");
                    }

                    addToCumulative(stat, atype, env);

                    // Each stored stat counts toward its own environment and every listed
                    // sub-environment. Example: if env 5 holds stat A and its sub-environments are
                    // {2}, and env 2 holds stat B, then cumulative[..][2] is A summed with B and
                    // cumulative[..][5] is A alone.
                    int[] subs = ehandler.getAllSubEnvironments(env);

                    for (int k = 0; k < subs.length; k++) {

                        if (log.isTraceEnabled()) {
                            log.trace("    Sub env: "+subs[k]+" ("+ehandler.toString(subs[k])+")");
                        }

                        addToCumulative(stat, atype, subs[k]);
                    }
                }
            }
        }

        // An atom type or environment that received no contribution reads as zero-only.
        if (cumulative[representedAtnoLookup[atno]] == null) {
            return ZeroOnlyIntegerSet.INSTANCE;
        }
        if (cumulative[representedAtnoLookup[atno]][envIndex] == null) {
            return ZeroOnlyIntegerSet.INSTANCE;
        }

        return cumulative[representedAtnoLookup[atno]][envIndex];
    }

    public void add(int atno, int envIndex, boolean optional) {

        if (log.isDebugEnabled()) {
            log.debug("add atno: "+atno+" env: "+envIndex
                +" ("+ehandler.toString(envIndex)+")"+" optional: "+optional);
        }

        if (!isHandledBondEnvIndex(atno, envIndex)) {
            throw new IllegalArgumentException("Unhandled environment "+envIndex+" added for atno "+atno);
        }

        // Cleared before any check on storage, so a later cumulative read sees this change.
        cumulative = null;

        // The slot array is allocated on first use for the atom type, sized to every environment.
        if(storeds[representedAtnoLookup[atno]] == null) {
            storeds[representedAtnoLookup[atno]] = new IntegerSet[ehandler.getEnvironmentCount()];
        }
        if(storeds[representedAtnoLookup[atno]][envIndex] == null) {
            // An optional occurrence starts as SingleRangeIntegerSet(0, 1), a required one as
            // SingleRangeIntegerSet(1); repeat adds sum the same amount into the existing set.
            if (optional) {
                storeds[representedAtnoLookup[atno]][envIndex] = new SingleRangeIntegerSet(0, 1);
            } else {
                storeds[representedAtnoLookup[atno]][envIndex] = new SingleRangeIntegerSet(1);
            }
        } else {
            if (optional) {
                storeds[representedAtnoLookup[atno]][envIndex].sumWith(new SingleRangeIntegerSet(0, 1));
            } else {
                storeds[representedAtnoLookup[atno]][envIndex].sumWith(1);
            }
        }
    }

    public void add(int atno, int[] envIndexes, boolean optionals) {
        if (log.isDebugEnabled()) {
            StringBuilder b = new StringBuilder();
            b.append("add atno: ").append(atno).append(" envs:");
            for (int i = 0; i < envIndexes.length; i++) {
                b.append(" ").append(envIndexes[i]).append(" (").append(ehandler.toString(envIndexes[i])).append(")");
            }
            b.append(" optionals: ").append(optionals);
            log.debug(b);
        }
        // Each index is checked and added on its own, so an invalid index throws after earlier
        // ones in the array have already been recorded.
        for (int i = 0; i < envIndexes.length; i++) {
            add(atno, envIndexes[i], optionals);
        }
    }

    public void add(int atno, int envIndex, IntegerSet counts) {

        if (log.isDebugEnabled()) {
            log.debug("add atno: "+atno+" env: "+envIndex
                +" ("+ehandler.toString(envIndex)+") counts: "+counts);
        }

        if (!isHandledBondEnvIndex(atno, envIndex)) {
            throw new IllegalArgumentException("Unhandled environment "+envIndex+" added for atno "+atno);
        }

        // Cleared before mutating so the cumulative table is rebuilt on next read.
        cumulative = null;

        if(storeds[representedAtnoLookup[atno]] == null) {
            storeds[representedAtnoLookup[atno]] = new IntegerSet[ehandler.getEnvironmentCount()];
        }
        // A fresh entry starts as SingleRangeIntegerSet(0) so the sum below has something to add
        // counts into.
        if(storeds[representedAtnoLookup[atno]][envIndex] == null) {
            storeds[representedAtnoLookup[atno]][envIndex] = new SingleRangeIntegerSet(0);
        }

        storeds[representedAtnoLookup[atno]][envIndex].sumWith(counts);
    }

    public void add(int atno, int[] envIndexes, IntegerSet counts) {
        if (log.isDebugEnabled()) {
            log.debug("add atno: " + atno + ", env count: " + envIndexes.length);
        }
        // The same counts set is summed into every listed environment, with the same
        // partial-update behaviour on an invalid index as the boolean form.
        for (int i = 0; i < envIndexes.length; i++) {
            add(atno, envIndexes[i], counts);
        }
    }

    @Override
    public int getRawDataSize() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] toRawData() {
        // Serialization is handed to RawDataHandlers, with this storage as input.
        return RawDataHandlers.serialize(this);
    }

    //=========================================================================
    //    and & or related
    //=========================================================================
    private enum TraverseMode {AND, OR};

    /**
     * AND visits only the other storage's recorded atom types and environments and sums its stats
     * in; OR visits the union of both sides' recorded ones and unites sets. A missing entry on
     * this side is first created as SingleRangeIntegerSet(0). An atom type or environment this
     * storage does not handle throws, after earlier entries may already be changed.
     */
    private void traverse(QADExtStatStorage other, TraverseMode traverseMode) {

        cumulative = null;

        int[] visitAtypes = null;
        if (traverseMode == TraverseMode.AND) {
            visitAtypes = other.getStoredAtomTypes();
        } else /* traverseMode == TraverseMode.OR */ {
            visitAtypes = U.union(other.getStoredAtomTypes(), getStoredAtomTypes());
        }
        // A null union result is treated as nothing to visit.
        if (visitAtypes == null) {
            visitAtypes = new int[0];
        }

        if (log.isTraceEnabled()) {
            log.trace("Traverse, mode: "+traverseMode);
            log.trace("visitAtypes: "+U.sel(visitAtypes));
        }

        for (int i = 0; i < visitAtypes.length; i++) {

            int atype = visitAtypes[i];

            if (log.isTraceEnabled()) {
                log.trace("Visiting atom type "+atype);
            }

            if (!isHandledAtomType(atype)) {
                throw new IllegalArgumentException(
                    "Incompatible storage: atom type "+atype+" is not handled.");
            }
            int storei = representedAtnoLookup[atype];

            // Allocated even when no environment ends up being visited, so the atom type then
            // counts as stored.
            if (storeds[storei] == null) {
                storeds[storei] = new IntegerSet[ehandler.getEnvironmentCount()];
            }

            int[] visitEnvs = null;
            if (traverseMode == TraverseMode.AND) {
                visitEnvs = other.getStoredBondEnvIndexes(atype);
            } else /* traverseMode == TraverseMode.OR */ {
                visitEnvs = U.union(other.getStoredBondEnvIndexes(atype), getStoredBondEnvIndexes(atype));
            }
            // getStoredBondEnvIndexes gives null for atom types not stored on that side, which is
            // turned into an empty visit list.
            if (visitEnvs == null) {
                visitEnvs = new int[0];
            }

            for (int j = 0; j < visitEnvs.length; j++) {

                if (log.isTraceEnabled()) {
                    log.trace("  visiting bond env "+j+" ("+ehandler.toString(visitEnvs[j])+")");
                }

                int env = visitEnvs[j];

                if (!isHandledBondEnvIndex(atype, env)) {
                    throw new IllegalArgumentException(
                        "Incompatible storage: environment "+env+" for atom type "+atype
                            +" is not handled.");
                }

                if (storeds[storei][env] == null) {
                    storeds[storei][env] = new SingleRangeIntegerSet(0);
                }

                // In OR mode an environment only this side holds gets the other's zero-only set
                // here.
                IntegerSet otherstat = other.getBondEnvironmentStat(atype, env);

                // AND adds the other side's counts; OR keeps the union of possible counts.
                switch (traverseMode) {
                    case AND:
                        storeds[storei][env].sumWith(otherstat);
                        break;
                    case OR:
                        storeds[storei][env].unionWith(otherstat);
                        break;
                    default:
                        throw new IllegalStateException("Invalid traverse mode "+traverseMode);
                }
            }
        }
    }

    public void and(QADExtStatStorage other) {
        traverse(other, TraverseMode.AND);
    }

    public void  or(QADExtStatStorage other) {
        traverse(other, TraverseMode.OR);
    }

    /**
     * The result starts empty with this storage's atom types, so both arguments must only hold
     * types this one handles. Each AND sums into a zero entry, making the result the entry-wise
     * sum of storage1 and storage2.
     */
    public QADExtStatStorage and(QADExtStatStorage storage1, QADExtStatStorage storage2) {
        QADExtStatStorage ret = new QADExtStatStorage(ehandler, representedAtno);
        ret.and(storage1);
        ret.and(storage2);

        if (log.isTraceEnabled()) {
            log.trace("AND ============================================");
            log.trace("storage1:");
            log.trace(storage1.toString());
            log.trace("storage2:");
            log.trace(storage2.toString());
            log.trace("result:");
            log.trace(ret.toString());
        }
        return ret;
    }

    public QADExtStatStorage or(QADExtStatStorage storage1, QADExtStatStorage storage2) {
        // The AND into an empty storage sums storage1 onto zero entries, leaving a copy of its
        // stats before storage2 is united in.
        QADExtStatStorage ret = new QADExtStatStorage(ehandler, representedAtno);
        ret.and(storage1);
        if (log.isTraceEnabled()) {
            log.trace("Will do an or, after set ret to 1:");
            log.trace(storage1.toString());
        }
        ret.or(storage2);

        if (log.isTraceEnabled()) {
            log.trace("OR ============================================");
            log.trace("storage1:");
            log.trace(storage1.toString());
            log.trace("storage2:");
            log.trace(storage2.toString());
            log.trace("result:");
            log.trace(ret.toString());
        }
        return ret;
    }

    //=========================================================================
    //    Other
    //=========================================================================
    @Override
    public String toString() {
        // Lists, per stored atom type, each handled environment whose stat or cumulative stat is
        // not zero-only, as (index:name:stat/cumulative), or a single EMPTY line when nothing is
        // stored.
        StringBuilder ret = new StringBuilder();
        int[] sa = getStoredAtomTypes();
        if (sa.length == 0) {
            ret.append("** EMPTY **\n");
        } else {
            for (int i = 0; i < sa.length; i++) {
                ret.append(String.format("[atno: %3d ] ", sa[i]));
                int[] se = getHandledBondEnvIndexes(sa[i]);
                for (int j = 0; j < se.length; j++) {
                    // Reading the cumulative stat here builds the cumulative cache if it is stale,
                    // so printing fills that field.
                    if (!getBondEnvironmentStat(sa[i], se[j]).isZeroElementOnly()
                            || !getBondEnvironmentCumulativeStat(sa[i], se[j]).isZeroElementOnly()) {
                        ret.append(" ");
                        ret.append("(");
                        ret.append(se[j]);
                        ret.append(":");
                        ret.append(ehandler.toString(se[j]));
                        ret.append(":");
                        ret.append(getBondEnvironmentStat(sa[i], se[j]));
                        ret.append("/");
                        ret.append(getBondEnvironmentCumulativeStat(sa[i], se[j]));
                        ret.append(")");
                    }
                }
                ret.append("\n");
            }
        }
        return ret.toString();
    }
}
