package beldetia.jchem.base.persist.cache;

import beldetia.common.util.IntVector;

/**
 * The changes of a structure table since a cache last read it: the ids updated, inserted and
 * deleted, or that it must be read again (all of it, or by comparing its id list).
 */
public class CacheChanges {

    private final IntVector updates;
    private final IntVector inserts;
    private final IntVector deletes;
    private final boolean loadAll;
    private final boolean loadByComparingIdList;

    public CacheChanges(IntVector updates, IntVector inserts, IntVector deletes, boolean loadAll,
            boolean loadByComparingIdList) {
        this.updates = updates;
        this.inserts = inserts;
        this.deletes = deletes;
        this.loadAll = loadAll;
        this.loadByComparingIdList = loadByComparingIdList;
    }

    public IntVector getUpdates() {
        return updates;
    }

    public IntVector getInserts() {
        return inserts;
    }

    public IntVector getDeletes() {
        return deletes;
    }

    public boolean isLoadAll() {
        return loadAll;
    }

    public boolean isLoadByComparingIdList() {
        return loadByComparingIdList;
    }
}
