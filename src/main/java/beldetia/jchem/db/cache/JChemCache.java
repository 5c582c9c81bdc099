package beldetia.jchem.db.cache;

import beldetia.agent.NoSize;
import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.acceptor.AllAcceptor;
import beldetia.jchem.base.persist.cache.CacheChanges;
import beldetia.jchem.base.persist.cache.CacheUpdater;
import beldetia.jchem.base.persist.impl.sql.search.SqlOnlyTargetCollection;
import beldetia.jchem.base.persist.search.TargetCollectionMetaData;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.base.persist.util.CloseableExIterator;
import beldetia.jchem.db.CdTableField;
import beldetia.jchem.db.index.MolIndexEntry;
import beldetia.jchem.db.index.MutableMolIndexEntry;
import beldetia.jchem.db.index.columnwise.MolIndexColumnwiseStore;
import beldetia.jchem.db.jmx.MBeanManager;
import beldetia.jchem.db.model.Fingerprint;
import beldetia.jchem.db.model.Fingerprints;
import beldetia.util.ConnectionHandler;

import com.beldetia.util.sizeinfo.SizeInfoFactory;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The in-memory index of a structure table: its rows in a {@link MolIndexColumnwiseStore}, cd_id
 * to store index in an {@link IntToIntMap}. The first load reads all rows through the updater's
 * retriever; later loads take only the changes the updater reports (a full reload when it says
 * so).
 *
 * @param <S> the screen the cache serves
 */
public class JChemCache<S> implements Iterable<MolIndexEntry> {

    public static final int STATUS_LOADED = 0x01;
    public static final int STATUS_UPDATED = 0x02;

    /** Width of the stored screen descriptors (that of the heavy-atom screen). */
    private static final int SCREEN_DESCRIPTOR_BYTES = 119;

    @NoSize
    private final TargetCollectionMetaData metaData;
    @NoSize
    private final CacheUpdater cacheUpdater;
    private final int fpInts;
    private MolIndexColumnwiseStore store;
    private IntToIntMap idToIndex;
    private int invalidItems;
    private boolean loaded;
    private long lastLoadTime;
    private int refCount;
    private final Map<Integer, Exception> fails = new HashMap<Integer, Exception>();

    public JChemCache(TargetCollectionMetaData metaData, CacheUpdater cacheUpdater) {
        this.metaData = metaData;
        this.cacheUpdater = cacheUpdater;
        fpInts = metaData.getNumberOfChemicalHashedFPColumns() + metaData.getNumberOfStructuralFPColumns();
        reset();
    }

    private void reset() {
        // the dropped store registered itself as a management bean
        MBeanManager.unregister(store);
        store = new MolIndexColumnwiseStore(fpInts, SCREEN_DESCRIPTOR_BYTES, true);
        idToIndex = new IntToIntMap();
        invalidItems = 0;
        fails.clear();
    }

    /**
     * Reads the table (first time, or when the changes ask for it) or its changes.
     *
     * @return STATUS_LOADED, STATUS_UPDATED, or 0 when the cache was valid
     */
    public synchronized int loadCache(ConnectionHandler conh) throws SQLException {
        long start = System.currentTimeMillis();
        try {
            int status;
            if (!loaded) {
                status = loadAll(conh);
            } else if (cacheUpdater.isValid(conh)) {
                return 0;
            } else {
                cacheUpdater.markChanges(conh);
                CacheChanges changes = cacheUpdater.getChanges(conh);
                if (changes.isLoadAll() || changes.isLoadByComparingIdList()) {
                    status = loadAll(conh);
                } else {
                    IntVector changed = new IntVector();
                    changed.addAll(changes.getUpdates());
                    changed.addAll(changes.getDeletes());
                    for (int i = 0; i < changed.size(); i++) {
                        invalidate(changed.get(i));
                    }
                    if (cacheUpdater.isFullReloadNeeded(invalidItems, store.getEntryCount())) {
                        status = loadAll(conh);
                    } else {
                        changed.addAll(changes.getInserts());
                        load(conh, changed);
                        status = STATUS_UPDATED;
                    }
                }
                cacheUpdater.deleteMarkedChanges(conh);
            }
            loaded = true;
            lastLoadTime = System.currentTimeMillis() - start;
            return status;
        } catch (PersistenceException e) {
            throw new SQLException(e);
        }
    }

    private int loadAll(ConnectionHandler conh) throws PersistenceException {
        if (!loaded && cacheUpdater.isDbUsedForUpdate()) {
            // log rows written before the first load are in the table already
            cacheUpdater.markChanges(conh);
            cacheUpdater.deleteMarkedChanges(conh);
        }
        reset();
        load(conh, null);
        return STATUS_LOADED;
    }

    /** Reads the rows of the ids (null: all) and adds those found. */
    private void load(ConnectionHandler conh, IntVector ids) throws PersistenceException {
        List<String> fields = SqlOnlyTargetCollection.getFullFieldNameList(conh,
                metaData.getQualifiedCollectionName(), null, null);
        CloseableExIterator<StructureRecord, PersistenceException> it = cacheUpdater
                .getStructureRecordRetriever(conh).getRecordIterator(ids, fields, AllAcceptor.INSTANCE, false);
        try {
            while (it.hasNext()) {
                add(it.next());
            }
        } finally {
            it.close();
        }
    }

    private void add(StructureRecord r) {
        int id = r.getId().intValue();
        int index = store.getEntryCount();
        try {
            MutableMolIndexEntry e = new MutableMolIndexEntry(index);
            e.setCdId(id);
            e.setOriginalStructure(r.getStructureAsByteArray());
            e.setFlags(r.getFlags());
            String text = metaData.getCollectionType().isQuery() ? r.getSmarts() : r.getSmiles();
            e.setSearchStructure(metaData.getCollectionType().isMarkush() ? r.getMarkushData()
                    : text == null ? null : text.getBytes("UTF-8"));
            e.setFingerprint(Fingerprints.fromIntArray(Arrays.copyOf(r.getFingerPrints(), fpInts)));
            e.setHash(r.getHash() == null ? 0 : r.getHash());
            e.setTautomerHash(r.getTautomerHash() == null ? 0 : r.getTautomerHash());
            e.setTautomerFragmentHash(r.getTautomerFragmentHash());
            e.setScreenDescriptor(r.getScreenDescriptor());
            e.setMdData((byte[]) r.getValue("0.MD_DATA"));
            invalidate(id);
            store.set(index, e);
            idToIndex.put(id, index);
        } catch (Exception ex) {
            fails.put(id, ex);
        }
    }

    private void invalidate(int id) {
        int index = idToIndex.get(id);
        if (index != -1) {
            store.invalidate(index);
            idToIndex.remove(id);
            invalidItems++;
        }
    }

    public TargetCollectionMetaData getMetaData() {
        return metaData;
    }

    public CacheUpdater getCacheUpdater() {
        return cacheUpdater;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /** Milliseconds the last load took. */
    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public synchronized Map<Integer, Exception> getFails() {
        return fails;
    }

    public synchronized void incrementRefCount() {
        refCount++;
    }

    public synchronized void decrementRefCount() {
        refCount--;
    }

    public boolean isOriginalStructureCached() {
        return true;
    }

    public boolean isMdDataCached() {
        return true;
    }

    public boolean isHashCached() {
        return true;
    }

    /** Whether the values of the column are in the cache (the tautomer hash is). */
    public boolean isCached(CdTableField field) {
        return field == CdTableField.TAUTOMER_HASH_FIELD;
    }

    /** The store index of the cd_id, -1 if it is not cached. */
    public synchronized int findID(int id) {
        return idToIndex.get(id);
    }

    /** The cd_id of a store index (-1 for an invalidated entry). */
    public synchronized int getID(int index) {
        return store.get(index).getCdId();
    }

    /** The number of store indexes used (including invalidated ones). */
    public synchronized int getMaxIndex() {
        return store.getEntryCount();
    }

    /** The cd_ids cached, ascending. */
    public synchronized IntVector getAllIDs() {
        return idToIndex.keySet();
    }

    public synchronized MolIndexEntry getIndexEntry(int index) {
        return store.get(index);
    }

    public synchronized byte[] getOriginalStructure(int index) {
        return store.get(index).getOriginalStructure();
    }

    public synchronized byte[] getSearchStructure(int index) {
        return store.get(index).getSearchStructure();
    }

    public synchronized Integer getHash(int index) {
        return store.get(index).getHash();
    }

    public synchronized Integer getTautomerHash(int index) {
        return store.get(index).getTautomerHash();
    }

    public synchronized int[] getSimilarityDescriptor(int index) {
        Fingerprint fp = store.get(index).getFingerprint();
        int[] a = new int[fpInts];
        for (int i = 0; i < fpInts; i++) {
            a[i] = fp.get(i);
        }
        return a;
    }

    /** The valid entries in cd_id order. */
    @Override
    public synchronized Iterator<MolIndexEntry> iterator() {
        return store.iterator(idToIndex.valuesAsIntSequence());
    }

    public long getEstimatedSize() {
        return store.getEstimatedSize() + idToIndex.getEstimatedSize();
    }

    /** The size measured by walking the cache's objects. */
    public long getInstrumentedSize() {
        return SizeInfoFactory.newCalculatedInstance().deepSizeOf(this);
    }
}
