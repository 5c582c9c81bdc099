package beldetia.jchem.base.search.context;

/**
 * How the targets of a search are filtered before matching: by the hash of the query in the
 * database, or not.
 */
public class FilteringOptions {

    /** The hash a target must share with the query. */
    public enum HashScreeningMode {
        PERSIST_STD_HASH_EQUALITY, PERSIST_TAU_HASH_EQUALITY
    }

    private final boolean hashScreeningDoneInDB;
    private final HashScreeningMode hashScreeningMode;

    public FilteringOptions(boolean hashScreeningDoneInDB, HashScreeningMode hashScreeningMode) {
        this.hashScreeningDoneInDB = hashScreeningDoneInDB;
        this.hashScreeningMode = hashScreeningMode;
    }

    public boolean isHashScreeningDoneInDB() {
        return hashScreeningDoneInDB;
    }

    public HashScreeningMode getHashScreeningMode() {
        return hashScreeningMode;
    }
}
