package beldetia.jchem.base.persist.impl;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureLoadErrorHandler;
import beldetia.jchem.base.persist.search.AutocalcCtValueFilter;
import beldetia.jchem.base.persist.search.CurrentTargetCollection;
import beldetia.jchem.base.persist.search.OriginalStructure;
import beldetia.jchem.base.persist.search.TargetCollection;
import beldetia.jchem.base.persist.search.TargetCollectionBase;
import beldetia.jchem.base.persist.search.TargetCollectionMetaData;
import beldetia.jchem.base.persist.util.CloseableExIterator;
import beldetia.jchem.base.search.context.ConfigurationContext;
import beldetia.jchem.base.search.context.ContextFactory;
import beldetia.jchem.base.search.context.SearchContext;
import beldetia.jchem.db.CdTableField;
import beldetia.jchem.db.DatabaseSearchException;
import beldetia.jchem.db.cache.CachePool;
import beldetia.jchem.db.cache.JChemCache;
import beldetia.jchem.db.index.MolIndexEntry;
import beldetia.util.ConnectionHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of <code>CurrentTargetCollection</code> containing a
 * single table which uses JChem index.
 */
public class CacheTargetCollection extends TargetCollectionBase implements CurrentTargetCollection {
    /**
     * Wraps a shared JChemCache. Callers address molecules by cd_id, which findIndexOfCdId maps to
     * a cache position.
     */
    private static final Logger logger = Logger.getLogger(CacheTargetCollection.class.getName());

    /**
     * Shared pool of structure caches.
     */
    private static CachePool cachePool = CachePool.getInstance();

    /**
     * Cache object associated with this TargetCollection.
     */
    private JChemCache<?> cache;

    /**
     * Connection handler object that connects to the database.
     */
    private ConnectionHandler connectionHandler;

    /**
     * <code>StructureLoadErrorHandler</code> object for displaying error
     * messages when the cache is loaded.
     */
    private final StructureLoadErrorHandler structureLoadErrorHandler;

    /**
     * Error message related to loading the cache.
     */
    private String cacheError;

    /**
     * Creates a cache based target collection.
     * @param conHandler
     *            Database connection handler.
     * @param metaData
     *            TargetCollectionMetaData object containing the metadata of a
     *            TargetCollection.
     * @param structureLoadErrorHandler
     *            handler of structure loading errors, may be null.
     */
    public CacheTargetCollection(
                final ConnectionHandler conHandler,
                final TargetCollectionMetaData metaData,
                final StructureLoadErrorHandler structureLoadErrorHandler) {
        super(metaData);
        this.connectionHandler = conHandler;
        this.structureLoadErrorHandler = structureLoadErrorHandler;
    }

    /**
     * Returns the structure field of an original (hit) molecule by its cd_id.
     * @param id
     *            The cd_id of the hit molecule.
     * @return the original molecule data structure.
     * @throws PersistenceException
     *             if something went wrong.
     */
    @Override
    @Deprecated
    public OriginalStructure getOriginalStructureInBytes(final int id) throws PersistenceException {
        // The index is resolved once, here. The cache itself is read only when getStructure or
        // getChiralFlag is called.
        final int index = findIndexOfCdId(id);
        if (index == -1) {
            return null;
        }
        return new OriginalStructure() {
            @Override
            public byte[] getStructure() {
                return getCache().getOriginalStructure(index);
            }

            @Override
            public Boolean getChiralFlag() throws PersistenceException {
                final String flags = getCache().getIndexEntry(index).getFlags().toString();
                // The molecule counts as chiral when its index entry flags text contains "c".
                return flags == null ? null : flags.contains("c");
            }
        };
    }

    /**
     * cache related method.
     */
    @Override
    public int getID(final int idx) {
        return getCache().getID(idx);
    }

    /**
     * Overridden to handle cached records.
     */
    @Override
    public byte[][] fetchSources(final int[] idList,
                final List<String> dataFieldNames,
                final List<Object[]> dataFieldValues,
                final boolean[] isMarkush,
                boolean getSupergraph)
                throws PersistenceException {
        // result and values run parallel to idList. For an id not in the cache both entries stay
        // null.
        final int count = idList.length;
        final byte[][] result = new byte[count][];
        final Object[][] values = new Object[count][];
        final int dataFieldCount = dataFieldNames == null ? 0 : dataFieldNames.size();

        for (int i = 0; i < count; i++) {
            final int index = findIndexOfCdId(idList[i]);
            // -1 means the id is not in the cache.
            if (index != -1) {
                final byte[] markushData = getCollectionType().isMarkush() ? getCache().getSearchStructure(index)
                            : null;
                result[i] = getStructureValue(getCache().getIndexEntry(index).getFlags(),
                            markushData,
                            getCache().getOriginalStructure(index),
                            isMarkush == null ? null : isMarkush,
                            i,
                            getSupergraph);
                if (dataFieldValues != null) {
                    final Object[] resultsToReturn = new Object[dataFieldCount];
                    for (int y = 0; y < dataFieldCount; y++) {
                        // Only the prepared structure field is served from the cache; every other
                        // requested field is returned as null.
                        if (dataFieldNames.get(y).equals(getPreparedStructureFieldName())) {
                            resultsToReturn[y] = getCache().getSearchStructure(index);
                        } else {
                            resultsToReturn[y] = null;
                        }
                    }
                    values[i] = resultsToReturn;
                }
            }
        }
        // Exactly one row per requested id is appended, null for ids not in the cache, so callers
        // can match rows to idList by position. Existing contents of the list are kept.
        if (dataFieldValues != null) {
            for (int i = 0; i < values.length; i++) {
                dataFieldValues.add(values[i]);
            }
        }
        return result;
    }

    @Override
    public AutocalcCtValueFilter createAutocalcCtValueFilter(final int[] indexesToSubstitue)
                throws PersistenceException {
        // Always null: this collection provides no autocalc filter.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IndexLimits getIndexLimits() throws PersistenceException {
        return new IndexLimits() {
            @Override
            public int getMin() {
                return 0;
            }

            @Override
            public int getMax() {
                // The upper limit is inclusive, e.g. getMaxIndex() of 100 gives the range 0..99.
                return getCache().getMaxIndex() - 1;
            }
        };
    }

    @Override
    public HitIterator getAllIDs() throws PersistenceException {
        // The ID list is fetched once, when the iterator is created. close has nothing to release.
        final IntVector ids = getCache().getAllIDs();
        return new HitIterator() {
            /** index for ID iteration **/
            int i;

            @Override
            public int next() throws PersistenceException {
                final int nextId = ids.get(i);
                i++;
                return nextId;
            }

            @Override
            public boolean hasNext() throws PersistenceException {
                return i < ids.size();
            }

            @Override
            public void close() throws PersistenceException {

            }
        };
    }

    @Override
    public int[] getSimilarityDescriptor(final int index) {
        return getCache().getSimilarityDescriptor(index);
    }

    @Override
    public CloseableExIterator<DataWithId, PersistenceException> getAllDataWithMd(final String descriptorName)
                throws PersistenceException {
        final IntVector ids = getCache().getAllIDs();
        return new CloseableExIterator<DataWithId, PersistenceException>() {

            int i; // index

            @Override
            public DataWithId next() throws PersistenceException {
                final int nextId = ids.get(i);
                i++;
                return new DataWithId() {

                    @Override
                    public int getId() {
                        return nextId;
                    }

                    @Override
                    public MolIndexEntry getMdMolIndexEntry() {
                        // The cd_id is mapped to a cache index lazily, on each call.
                        final int index = findIndexOfCdId(nextId);
                        return getCache().getIndexEntry(index);
                    }

                };

            }

            @Override
            public boolean hasNext() throws PersistenceException {
                return i < ids.size();
            }

            @Override
            public void close() throws PersistenceException {
            }

        };
    }

    @Override
    public MolIndexEntry getIndexEntry(final int idx) {
        return getCache().getIndexEntry(idx);
    }

    /**
     * Sets ConnectionHandler object of a CacheTargetCollection.
     * @param connectionHandler
     *            ConnectionHandler object for connecting to the database.
     */
    @Override
    public void setConnectionHandler(final ConnectionHandler connectionHandler) {
        this.connectionHandler = connectionHandler;
    }

    /**
     * Sets Cache object of a CacheTargetCollection.
     * @param cache
     *            Cache object containing a CacheTargetCollection data.
     */
    @Override
    public void setJChemCache(final JChemCache<?> cache) {
        // Each call acquires one reference on the given cache; releaseCache (also reached through
        // close) releases it.
        this.cache = cache;
        acquireCache();
    }

    /**
     * Loads data to cache.
     * @throws DatabaseSearchException
     *             Thrown when an error occurs during searching in the table.
     * @throws SQLException
     *             Thrown when SQL issues arises during loading the cache.
     * @throws PersistenceException
     *             if something went wrong.
     */
    @Override
    public void loadCache() throws DatabaseSearchException, SQLException, PersistenceException {
        try {
            // Status is a bit set: 4 means loading failed, and 8 together with 4 means out of
            // memory. Bits 1 and 2 mean individual items failed. For example, 12 throws the
            // out-of-memory message, 4 throws the generic one, and 3 only reports item failures.
            final int status = loadCache(getConnectionHandler());
            // status bit 4: loading failed, bit 8: out of memory
            if ((status & 4) > 0) {
                if ((status & 8) > 0) {
                    // Kept in cacheError so getCacheError can return it after the exception has
                    // been thrown.
                    cacheError = "Table \"" + getStructureTable() + "\" "
                                + "could not fit into structure cache (out of memory).\n"
                                + "Please visit "
                                + "http://www.vendor.example/jchem/doc/admin/Performance.html#cacheSize and"
                                + "\nhttp://www.vendor.example/jchem/javaFAQ.html#outofmemory\n";
                } else {
                    cacheError = "Unknown error during loading table \"" + getStructureTable()
                                + "\" into structure cache.";
                }
                final String msg = "ERROR: " + cacheError;
                throw new DatabaseSearchException(msg);
            }
            try {
                // report failed items (status bits 1 and 2)
                if (((status & 1) > 0
                            || (status & 2) > 0)
                            && getLoadFailures() != null) {
                    for (final Map.Entry<Integer, Exception> entry : getLoadFailures().entrySet()) {
                        // With no handler, item failures are silently skipped. Any exception from
                        // the handler is rethrown as DatabaseSearchException.
                        if (structureLoadErrorHandler != null) {
                            structureLoadErrorHandler.handleStructureLoadingError(getMetaData().getCollectionType(),
                                        entry.getKey(),
                                        entry.getValue());
                        }
                    }
                }
            } catch (final Exception e) {
                throw new DatabaseSearchException(e);
            }
        } catch (final OutOfMemoryError e) {
            // On this path cacheError is not set, so getCacheError does not report this failure.
            final String msg = "\nERROR: JChem has run out of memory when trying to cache chemical hashed "
                        + "fingerprint information.\n"
                        + "Please visit "
                        + "http://www.vendor.example/jchem/doc/admin/Performance.html#cacheSize and\n"
                        + "http://www.vendor.example/jchem/javaFAQ.html#outofmemory\n";
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "error", e);
                logger.severe(msg);
            }
            throw new DatabaseSearchException(msg);
        }
    }

    /**
     * Releases cache.
     */
    @Override
    public void releaseCache() {
        // cache is cleared afterwards, so calling this again does nothing.
        if (getCache() != null) {
            getCache().decrementRefCount();
        }
        this.cache = null;
    }

    @Override
    public boolean updateBeforeSearchIfNeeded(final NEEDED_DATA neededData)
                throws DatabaseSearchException, SQLException, PersistenceException {
        // automatically loads cache
        loadCache();
        // Always true, after a load attempt on every call.
        return true;
    }

    /**
     * Gets the cache error message.
     * @return the error message of the cache error.
     */
    @Override
    public String getCacheError() {
        return this.cacheError;
    }

    /**
     * Gets the loading time from when the cache was loaded.
     * @return the loading time from when the cache was loaded.
     * @throws PersistenceException
     */
    @Override
    public long getCacheLoadTime() throws PersistenceException {
        String cacheHashKey;
        try {
            cacheHashKey = getCacheHashKey();
        } catch (final SQLException e) {
            // Only SQLException maps to this state error; PersistenceException from building the
            // key propagates unchanged.
            throw new IllegalStateException("Cache was not loaded yet");
        }
        // Looks up the shared pool by key rather than using the cache field, so this reports on
        // the pooled cache for the table.
        final JChemCache<?> cache = cachePool.getCache(cacheHashKey);
        if (cache != null) {
            return cache.getLastLoadTime();
        } else {
            throw new IllegalStateException("Cache was not loaded yet");
        }
    }

    /**
     * Gets the real size of the cache.
     * @return the real size of the cache in megabytes.
     * @throws PersistenceException
     */
    @Override
    public double getCacheSize() throws PersistenceException {
        String cacheHashKey;
        try {
            cacheHashKey = getCacheHashKey();
        } catch (final SQLException e) {
            throw new IllegalStateException("Cache was not loaded yet");
        }
        final JChemCache<?> cache = cachePool.getCache(cacheHashKey);
        if (cache != null) {
            return toMB(cache.getInstrumentedSize());
        } else {
            throw new IllegalStateException("Cache was not loaded yet");
        }
    }

    /**
     * Gets the estimated size of the cache.
     * @return the estimated size of the cache in megabytes.
     * @throws PersistenceException
     */
    @Override
    public double getCacheSizeEstimate() throws PersistenceException {
        String cacheHashKey;
        try {
            cacheHashKey = getCacheHashKey();
        } catch (final SQLException e) {
            throw new IllegalStateException("Cache was not loaded yet");
        }
        final JChemCache<?> cache = cachePool.getCache(cacheHashKey);
        if (cache != null) {
            return toMB(cache.getEstimatedSize());
        } else {
            throw new IllegalStateException("Cache was not loaded yet");
        }
    }

    /**
     * Prints some information when <code>printSearchInfo</code> is set to true.
     * @param infoToErrBuf
     *            an initialized <code>StringBuilder</code>
     */
    @Override
    public void printSearchInfo(final StringBuilder infoToErrBuf) {
        long cachingTime = 0;
        try {
            // Any failure to get the load time makes this method append nothing at all.
            cachingTime = getCacheLoadTime();
        } catch (final PersistenceException e) {
            return;
        } catch (final IllegalStateException e) {
            return;
        }
        if (getCache().isLoaded()) {
            infoToErrBuf.append("Cache is loaded: ");
            infoToErrBuf.append(cachingTime).append(" ms\n");
            infoToErrBuf.append("Cache size (this table / total): ").append(toMB(getCache().getEstimatedSize()))
                        .append(" / ").append(toMB(cachePool.getTotalCacheSize())).append(" MBytes\n");
        } else {
            infoToErrBuf.append("Cache is not loaded.");
        }
    }

    @Override
    public void close() throws PersistenceException {
        releaseCache();
    }

    /**
     * Acquires a cache object of a TargetCollection by incrementing its
     * reference count.
     */
    private void acquireCache() {
        if (getCache() != null) {
            getCache().incrementRefCount();
        }
    }

    /**
     * Gets the cache object.
     * @return the cache object associated with this target collection.
     */
    public JChemCache<?> getCache() {
        return this.cache;
    }

    /**
     * Gets the ConnectionHandler object.
     * @return ConnectionHandler object.
     */
    protected ConnectionHandler getConnectionHandler() {
        return this.connectionHandler;
    }

    /**
     * Gets the error messages related to loading records and structures.
     * @return a map containing <code>Integer</code> objects and the
     *         related <code>Exception</code> objects, which caused the error.
     */
    private Map<Integer, Exception> getLoadFailures() {
        return getCache().getFails();
    }

    /**
     * Loads the cache.
     * @param connectionHandler
     *            Database connection handler.
     */
    private int loadCache(final ConnectionHandler connectionHandler) throws SQLException {
        return getCache().loadCache(connectionHandler);
    }

    /**
     * Returns the cacheHashKey.
     * @return the cacheHashKey.
     * @throws SQLException
     * @throws PersistenceException
     */
    private String getCacheHashKey() throws SQLException, PersistenceException {
        final String propertyTableIdentifier = getMetaData().getRepositoryMetaDataUUID();
        // The key is "<uuid>.<table>" when the repository has a UUID, else the table name alone.
        // For example, uuid abc and table MOLS give abc.MOLS.
        return propertyTableIdentifier == null ? getStructureTable()
                    : propertyTableIdentifier + "." + getStructureTable();
    }

    @Override
    public HitIterator screenByHash(final int queryHash, final int maxCount, final String fieldName)
                throws PersistenceException {
        // This is checked only when assertions are enabled. Otherwise an unknown field name makes
        // hash equal queryHash, so every ID matches.
        assert "cd_hash".equalsIgnoreCase(fieldName)
                    || CdTableField.TAUTOMER_HASH_FIELD.getFieldName().equalsIgnoreCase(fieldName);
        final IntVector allIds = getCache().getAllIDs();
        final IntVector matchIds = new IntVector();
        for (int i = 0; i < allIds.size(); i++) {
            final int index = findIndexOfCdId(allIds.get(i));
            final Integer hash;
            if ("cd_hash".equalsIgnoreCase(fieldName)) {
                hash = getCache().getHash(index);
            } else if (CdTableField.TAUTOMER_HASH_FIELD.getFieldName().equalsIgnoreCase(fieldName)) {
                hash = getCache().getTautomerHash(index);
            } else {
                hash = queryHash;
            }
            // An entry with no stored hash never matches.
            if (hash != null && hash.intValue() == queryHash) {
                matchIds.add(allIds.get(i));
                // maxCount of zero or less means no limit. With 5, scanning stops after the fifth
                // match.
                if (maxCount > 0 && matchIds.size() >= maxCount) {
                    break;
                }
            }
        }

        return new HitIterator() {
            int i;

            @Override
            public int next() throws PersistenceException {
                final int nextId = matchIds.get(i);
                i++;
                return nextId;
            }

            @Override
            public boolean hasNext() throws PersistenceException {
                return i < matchIds.size();
            }

            @Override
            public void close() throws PersistenceException {

            }
        };
    }

    @Override
    public List<SearchContext> getResultFromScreen(final ConfigurationContext configContext,
                final HitIterator screenedCdIds,
                final IntVector nonCachedIDs) throws PersistenceException {
        // This method owns screenedCdIds and closes it in all cases, including when an exception
        // is thrown.
        try {
            final List<SearchContext> result = new ArrayList<SearchContext>();
            while (screenedCdIds.hasNext()) {
                final int cdId = screenedCdIds.next();
                final int cacheIndex = findIndexOfCdId(cdId);
                // IDs missing from the cache go to nonCachedIDs when one is given; otherwise they
                // are dropped.
                if (cacheIndex != -1) {
                    final MolIndexEntry mie = getIndexEntry(cacheIndex);
                    result.add(ContextFactory.createSearchContext(configContext, mie));
                } else { // not in cache
                    if (nonCachedIDs != null) {
                        nonCachedIDs.add(cdId);
                    }
                }
            }
            return result;
        } finally {
            screenedCdIds.close();
        }
    }

    @Override
    protected Collection<SearchContext> collectNonCachedItems(final ConfigurationContext configContext,
                final IntVector nonCachedIDs) throws PersistenceException {
        // we always have cache items
        return Collections.emptyList();
    }

    @Override
    public Iterable<MolIndexEntry> getIndexEntries() throws PersistenceException {
        return getCache();
    }

    /**
     * Finds the index of the molecule in the structure cache.
     * @param id
     *            The cd_id of the hit molecule.
     * @return the index of the molecule with the specified <code>cd_id</code>
     *         in the structure cache.
     */
    public int findIndexOfCdId(final int id) {
        // Callers treat -1 as "not in the cache".
        return getCache().findID(id);
    }

}
