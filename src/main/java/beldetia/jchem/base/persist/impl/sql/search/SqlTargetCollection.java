/*
 * Combines a cache-backed collection and an SQL-only collection behind one target collection and
 * routes each request to one of them. The constructor builds both delegates from the same
 * connection handler and metadata. The cache delegate owns the JChemCache, and every routing check
 * reads it through getCache. Structure, source, ID and hash reads go to the cache when the cache
 * reports the needed data as cached or preferred, and to SQL otherwise. Index-position lookups,
 * cache management and screen-result assembly are always delegated to the cache side, while
 * autocalc filters and non-cached item collection are always delegated to SQL. Closing and
 * connection-handler changes are forwarded to both.
 */
package beldetia.jchem.base.persist.impl.sql.search;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureLoadErrorHandler;
import beldetia.jchem.base.persist.impl.CacheTargetCollection;
import beldetia.jchem.base.persist.search.AutocalcCtValueFilter;
import beldetia.jchem.base.persist.search.CurrentTargetCollection;
import beldetia.jchem.base.persist.search.OriginalStructure;
import beldetia.jchem.base.persist.search.TargetCollectionBase;
import beldetia.jchem.base.persist.search.TargetCollectionMetaData;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.base.persist.util.CloseableExIterator;
import beldetia.jchem.base.search.context.ConfigurationContext;
import beldetia.jchem.base.search.context.SearchContext;
import beldetia.jchem.db.CdTableField;
import beldetia.jchem.db.DatabaseSearchException;
import beldetia.jchem.db.StructureFlagSet;
import beldetia.jchem.db.cache.JChemCache;
import beldetia.jchem.db.distributed.DistributedParameters;
import beldetia.jchem.db.index.MolIndexEntry;
import beldetia.jchem.db.model.Fingerprint;
import beldetia.util.ConnectionHandler;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class SqlTargetCollection extends TargetCollectionBase implements
		CurrentTargetCollection {

	private final CacheTargetCollection cacheTargetCollection;
	private final SqlOnlyTargetCollection sqlOnlyTargetCollection;

	/**
	 * Convenience constructor that passes a null load error handler on to the full constructor.
	 */
	public SqlTargetCollection(ConnectionHandler connectionHandler,
			TargetCollectionMetaData metaData, String cartridgeIndexedTable,
			String cartridgeIndexedColumn) throws SQLException,
			PersistenceException {
		this(connectionHandler, metaData, cartridgeIndexedTable, cartridgeIndexedColumn, null);
	}
	
	public SqlTargetCollection(ConnectionHandler connectionHandler,
			TargetCollectionMetaData metaData, String cartridgeIndexedTable,
			String cartridgeIndexedColumn, StructureLoadErrorHandler structureLoadErrorHandler) throws SQLException,
			PersistenceException {
		super(metaData);
		sqlOnlyTargetCollection = new SqlOnlyTargetCollection(connectionHandler, metaData,
				cartridgeIndexedTable, cartridgeIndexedColumn);
		// Only the cache delegate receives the load error handler; the SQL delegate has no such
		// parameter.
		cacheTargetCollection = new CacheTargetCollection(connectionHandler, metaData, structureLoadErrorHandler);
	}
	
	@Override
	public void setJChemCache(JChemCache<?> cache) {
		cacheTargetCollection.setJChemCache(cache);
	}

	@Override
	public OriginalStructure getOriginalStructureInBytes(int id)
			throws PersistenceException {
		// The null check comes first, so a collection with no cache attached still serves original
		// structures from SQL.
		if (getCache() != null && getCache().isOriginalStructureCached()) {
			return cacheTargetCollection.getOriginalStructureInBytes(id);
		}
		return sqlOnlyTargetCollection.getOriginalStructureInBytes(id);
	}

	@Override
	public int getID(int idx) {
		return cacheTargetCollection.getID(idx);
	}

	@Override
	public byte[][] fetchSources(int[] idList,
			List<String> dataFieldNames, List<Object[]> dataFieldValues,
			boolean[] isMarkush, boolean getSupergraph)
			throws PersistenceException {
		// Sources come from the cache only when the updater reports that all data is stored there;
		// with partial caching, the whole id list is fetched from SQL.
		if (getCache() != null && getCache().getCacheUpdater().isAllDataStoredInCache()) {
			return cacheTargetCollection.fetchSources(idList, dataFieldNames, dataFieldValues, isMarkush, getSupergraph);
		}
		return sqlOnlyTargetCollection.fetchSources(idList, dataFieldNames, dataFieldValues, isMarkush, getSupergraph);
	}

	@Override
	public AutocalcCtValueFilter createAutocalcCtValueFilter(int[] indexesToSubstitue)
			throws PersistenceException {
		return sqlOnlyTargetCollection.createAutocalcCtValueFilter(indexesToSubstitue);
	}

	@Override
	public IndexLimits getIndexLimits() throws PersistenceException {
		return cacheTargetCollection.getIndexLimits();	
	}

	@Override
	public HitIterator getAllIDs() throws PersistenceException {		
		// Here the choice rests on the updater's cache preference, not on which fields are cached.
		if (getCache() != null && getCache().getCacheUpdater().isCachePreferred()) {
			return cacheTargetCollection.getAllIDs();
		}
		return sqlOnlyTargetCollection.getAllIDs();	
	}

	@Override
	public CloseableExIterator<DataWithId, PersistenceException> getAllDataWithMd(
			String descriptorName)
					throws PersistenceException {
		// When descriptor data is not cached, any exception from the mixed SQL and cache path is
		// wrapped, so callers see only PersistenceException.
		if (getCache() != null && getCache().isMdDataCached()) {
			return cacheTargetCollection.getAllDataWithMd(descriptorName);
		} else {
			try {
				return getMixedMdData(descriptorName);
			} catch (Exception e) {
				throw new PersistenceException(e);
			}
		}
	}
	
	/**
	 * If md data is not cached, query it from sql.
	 * Each record's cd_id and md data come from the sql, while further data
	 * (original structure, hash code etc.) of the structure is taken from the cache.
	 */
	private CloseableExIterator<DataWithId, PersistenceException> getMixedMdData(
			String descriptorName) throws Exception {
		// The mapped column name is used twice: to query the database and later to read each
		// record's descriptor value.
		String molecularDescriptorName = sqlOnlyTargetCollection.getDescriptorColumnName(descriptorName);
		// The SQL iterator drives the returned iterator: hasNext, next and close all forward to
		// it, so closing the result releases the database cursor.
		final CloseableExIterator<StructureRecord, PersistenceException> iterator = sqlOnlyTargetCollection.getMdIteratorFromDb(molecularDescriptorName);
		return new CloseableExIterator<DataWithId, PersistenceException>() {

			@Override
			public DataWithId next() throws PersistenceException {
				final StructureRecord sr = iterator.next();
				// The cd_id is read once per record and captured for getId and for the cache
				// lookup below.
				final int cdid = sr.getId().intValue();
				return new DataWithId() {									
					@Override
					public int getId() {
						return cdid;
					}
					
					@Override
					public MolIndexEntry getMdMolIndexEntry() {
						//look up the cached index entry of this cd_id, if any
						int index = cacheTargetCollection.findIndexOfCdId(cdid);
						// findIndexOfCdId returns -1 when the cd_id has no cache slot, which
						// leaves the entry null. The lookup is repeated on every call to
						// getMdMolIndexEntry.
						final MolIndexEntry cacheIndexEntry = index == -1 ? null : getIndexEntry(index);
						return new MolIndexEntry() {
							@Override
							public int getCacheIndex() {
								// For records absent from the cache this reports -1, matching the
								// lookup's not-found value.
								return cacheIndexEntry == null ? -1 : cacheIndexEntry.getCacheIndex();
							}											
							@Override
							public int getCdId() {
								// The id is read from the SQL record again rather than from the
								// captured cdid; both come from the same record.
								return sr.getId().intValue();
							}											
							@Override
							public byte[] getOriginalStructure() {
								return cacheIndexEntry.getOriginalStructure();
							}											
							@Override
							public StructureFlagSet getFlags() {
								return cacheIndexEntry.getFlags();
							}											
							@Override
							public byte[] getSearchStructure() {
								return cacheIndexEntry.getSearchStructure();
							}											
							@Override
							public Fingerprint getFingerprint() {
								return cacheIndexEntry.getFingerprint();
							}											
							@Override
							public int getHash() {
								return cacheIndexEntry.getHash();
							}
							@Override
							public int getTautomerHash() {
								return cacheIndexEntry.getTautomerHash();
							}											
							@Override
							public int[] getTautomerFragmentHash() {
								return cacheIndexEntry.getTautomerFragmentHash();
							}
							@Override
							public byte[] getScreenDescriptor() {
								return cacheIndexEntry.getScreenDescriptor();
							}
							@Override
							public byte[] getMdData() {
								// Descriptor bytes always come from the SQL record under the
								// mapped column, never from the cache entry.
								return (byte[]) sr.getValue(molecularDescriptorName);
							}
						};
					}
				};
			}
			
			@Override
			public boolean hasNext() throws PersistenceException {
				return iterator.hasNext();
			}
			
			@Override
			public void close() throws PersistenceException {
				iterator.close();
			}
		};
	}

	@Override
	protected HitIterator screenByHash(int queryHash, int maxCount, String fieldName) throws PersistenceException {	
		
		//Use connection for screening if configured so
		if (DistributedParameters.INSTANCE.isSearchUseConnection() && (getCache() == null || getCache().getCacheUpdater().isDataStoredInDB())) {
			return sqlOnlyTargetCollection.screenByHash(queryHash, maxCount, fieldName);
		}

		// Only "cd_hash" and the tautomer hash field, both compared case-insensitively, can be
		// served from the cache. Any other field name leaves this false and goes to SQL. Example:
		// "CD_HASH", with hashes cached and the cache preferred, is screened from the cache.
		boolean isCacheStoreField = false;
		if (fieldName.equalsIgnoreCase("cd_hash")) {
			isCacheStoreField = getCache() != null && getCache().isHashCached(); 
		} else if (fieldName.equalsIgnoreCase(CdTableField.TAUTOMER_HASH_FIELD.getFieldName())) {
			isCacheStoreField = getCache() != null && getCache().isCached(CdTableField.TAUTOMER_HASH_FIELD);
		}
		// A true flag implies getCache() was non-null when it was set, so the cache is not checked
		// for null again here.
		if (isCacheStoreField && getCache().getCacheUpdater().isCachePreferred()) {
			return cacheTargetCollection.screenByHash(queryHash, maxCount, fieldName);
		}
		return sqlOnlyTargetCollection.screenByHash(queryHash, maxCount, fieldName);
	}

	@Override
	public int[] getSimilarityDescriptor(int index) {
		return cacheTargetCollection.getSimilarityDescriptor(index);
	}

	@Override
	public void releaseCache() {
		cacheTargetCollection.releaseCache();	
	}

	@Override
	public void close() throws PersistenceException {				
		// The cache delegate is closed first; if its close throws, the SQL delegate is left open.
		cacheTargetCollection.close();
		sqlOnlyTargetCollection.close();
	}

	@Override
	public void printSearchInfo(StringBuilder infoToErrBuf) {
		cacheTargetCollection.printSearchInfo(infoToErrBuf);
	}

	@Override
	public String getCacheError() {
		return cacheTargetCollection.getCacheError();
	}

	@Override
	public void loadCache() throws DatabaseSearchException, SQLException,
			PersistenceException {
		cacheTargetCollection.loadCache();	
	}

	@Override
	public long getCacheLoadTime() throws PersistenceException {
		return cacheTargetCollection.getCacheLoadTime();
	}

	@Override
	public double getCacheSizeEstimate() throws PersistenceException {
		return cacheTargetCollection.getCacheSizeEstimate();
	}

	@Override
	public double getCacheSize() throws PersistenceException {
		return cacheTargetCollection.getCacheSize();
	}

	@Override
	public boolean updateBeforeSearchIfNeeded(NEEDED_DATA data)
			throws DatabaseSearchException, SQLException, PersistenceException {		
		// The SQL delegate is updated on every call, even when no cache is attached.
		sqlOnlyTargetCollection.updateBeforeSearchIfNeeded(data);
		JChemCache<?> cache = getCache();
		if (cache == null) {
			// With no cache there is nothing to load, so false is returned.
			return false;
		}
		boolean loadCacheNeeded;
		switch (data) {
		// Loading is needed if either hashes or original structures are cached. For MD_DATA it is
		// needed only when descriptor data is cached, and for any other value it is always needed.
		case HASH_AND_ORIGINAL_STRUCTURE:
			if (cache.isHashCached()) {
				loadCacheNeeded = true;
			} else if (cache.isOriginalStructureCached()) {
				loadCacheNeeded = true;
			} else {
				loadCacheNeeded = false;
			}
			break;
		case MD_DATA:
			if (cache.isMdDataCached()) {
				loadCacheNeeded = true;
			} else {
				loadCacheNeeded = false;
			}
			break;
		default:
			loadCacheNeeded = true;
		}
		if (loadCacheNeeded) {
			// The result is whatever the cache delegate reports for this update.
			return cacheTargetCollection.updateBeforeSearchIfNeeded(data);
		}
		return false;
	}

	/**
	 * The cache is held by the cache delegate; every caller here null-checks the result because a
	 * collection may run with no cache attached.
	 */
	private JChemCache<?> getCache() {
		return cacheTargetCollection.getCache();
	}

	@Override
	public MolIndexEntry getIndexEntry(int idx) {
		return cacheTargetCollection.getIndexEntry(idx);
	}

	@Override
	protected Collection<SearchContext> collectNonCachedItems(ConfigurationContext configContext, IntVector nonCachedIDs)
			throws PersistenceException {
		return sqlOnlyTargetCollection.collectNonCachedItems(configContext, nonCachedIDs);
	}

	@Override
	public void setConnectionHandler(ConnectionHandler connectionHandler) {		
		// Both delegates receive the new handler, so later SQL queries and cache loads use the
		// same connection source.
		sqlOnlyTargetCollection.setConnectionHandler(connectionHandler);
		cacheTargetCollection.setConnectionHandler(connectionHandler);
	}

	@Override
	protected List<SearchContext> getResultFromScreen(ConfigurationContext configContext,
			HitIterator screenedCdIds, IntVector nonCachedIDs) throws PersistenceException {
		// Screened hits are turned into search contexts on the cache side, while
		// collectNonCachedItems builds contexts on the SQL side from an IntVector of non-cached
		// IDs.
		return cacheTargetCollection.getResultFromScreen(configContext, screenedCdIds, nonCachedIDs);
	}

	@Override
	protected Iterable<MolIndexEntry> getIndexEntries()
			throws PersistenceException {
		// Index entries are read only from the cache delegate.
		return cacheTargetCollection.getIndexEntries();
	}
}
