/*
 * Serves a structure search target collection straight from SQL tables, with no in-memory cache.
 * Each lookup builds a list of upper-cased column names and an optional list of cd_ids, opens a
 * CloseableExIterator of StructureRecord through StructureRecordRetrieverHelper, and closes it in
 * a finally block. Two retrievers share the work: one reads the structure table, and in cartridge
 * mode a second one also reads the cartridge-indexed table where the original structure lives.
 * Because the retrievers are shared fields, the current connection handler is installed on a
 * retriever before each query. Full index entries use one column list, built lazily and reused.
 */
package beldetia.jchem.base.persist.impl.sql.search;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.ComplexStructureRecordRetriever;
import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.PersistenceObjectFactory;
import beldetia.jchem.base.persist.StructureCollectionMetaData;
import beldetia.jchem.base.persist.StructureRecordRetrieverHelper;
import beldetia.jchem.base.persist.impl.sql.SqlStructureRecordRetriever;
import beldetia.jchem.base.persist.search.AutocalcCtValueFilter;
import beldetia.jchem.base.persist.search.OriginalStructure;
import beldetia.jchem.base.persist.search.TargetCollection;
import beldetia.jchem.base.persist.search.TargetCollectionMetaData;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.base.persist.util.CloseableExIterator;
import beldetia.jchem.base.persist.util.LookAheadIterator;
import beldetia.jchem.base.search.context.ConfigurationContext;
import beldetia.jchem.base.search.context.ContextFactory;
import beldetia.jchem.base.search.context.SearchContext;
import beldetia.jchem.db.CdTableField;
import beldetia.jchem.db.DatabaseSearchException;
import beldetia.jchem.db.MDTableHandler;
import beldetia.jchem.db.MarkushTableInfo;
import beldetia.jchem.db.StructureFlagSet;
import beldetia.jchem.db.cache.JChemCache;
import beldetia.jchem.db.index.MolIndexEntry;
import beldetia.jchem.db.index.MutableMolIndexEntry;
import beldetia.jchem.db.model.Fingerprint;
import beldetia.jchem.db.model.Fingerprints;
import beldetia.util.ConnectionHandler;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.jdbc.driver.OracleConnection;

public class SqlOnlyTargetCollection extends SqlTargetCollectionBase {
    /**
     * Retriever over the structure table; it serves every lookup that does not need the
     * cartridge-stored structure, and all lookups outside cartridge mode.
     */
    private final ComplexStructureRecordRetriever structureRecordRetriever;
    /**
     * Retriever that also reads the cartridge-indexed table; it is set only in cartridge mode and
     * null otherwise, so each use sits behind an isCartridgeMode() check.
     */
    private final ComplexStructureRecordRetriever indexTableStructureRecordRetriever;

    /** Lazily built list of all columns read for an index entry */
    private List<String> cachedFullFieldNameList;

    public SqlOnlyTargetCollection(ConnectionHandler connectionHandler, TargetCollectionMetaData metaData,
                                   String cartridgeIndexedTable, String cartridgeIndexedColumn)
            throws SQLException, PersistenceException {

        super(connectionHandler, metaData, cartridgeIndexedTable, cartridgeIndexedColumn);

        structureRecordRetriever = new SqlStructureRecordRetriever(connectionHandler, getStructureTable());

        // A second retriever is needed only when the original structure is kept in the
        // cartridge-indexed table rather than in the structure table.
        if (isCartridgeMode()) {
            indexTableStructureRecordRetriever = new SqlStructureRecordRetriever(connectionHandler, getStructureTable(), cartridgeIndexedTable);
        } else {
            indexTableStructureRecordRetriever = null;
        }
    }

    /**
     * The collection keeps nothing in memory: this setter, loadCache and releaseCache do nothing,
     * and every lookup below queries the database.
     */
    @Override
    public void setJChemCache(JChemCache<?> cache) {

    }

    @Override
    public void loadCache() throws DatabaseSearchException, SQLException, PersistenceException {

    }

    @Override
    public void releaseCache() {

    }

    /**
     * Nothing needs reloading before a search, so this always returns false whatever neededData
     * asks for; it only tunes the connection.
     */
    @Override
    public boolean updateBeforeSearchIfNeeded(NEEDED_DATA neededData) throws DatabaseSearchException, SQLException,
            PersistenceException {
        // Asks the Oracle driver to fetch 100 rows per round trip, which helps the row-by-row
        // scans below. Without the driver classes the cast fails with NoClassDefFoundError; with
        // another driver it throws ClassCastException, caught as Exception. Either way the default
        // prefetch stays and the search goes on.
        try {
            ((OracleConnection) getConnection()).setDefaultRowPrefetch(100);
        } catch (NoClassDefFoundError ncdfe) {
            // no Oracle jdbc driver on the classpath
        } catch (Exception sqle) {
            // not oracle jdbc
        }

        return false;
    }

    /**
     * With nothing cached there is no cache error, and load time, size and size estimate are all
     * reported as zero.
     */
    @Override
    public String getCacheError() {
        return null;
    }

    @Override
    public long getCacheLoadTime() throws PersistenceException {
        return 0;
    }

    @Override
    public double getCacheSize() throws PersistenceException {
        return 0;
    }

    @Override
    public double getCacheSizeEstimate() throws PersistenceException {
        return 0;
    }

    @Override
    public void printSearchInfo(StringBuilder infoToErrLines) {
    }

    /**
     * Reads CD_FLAGS plus the original structure for one cd_id and returns null when no row
     * matches. The result is copied into a small snapshot, because the record and iterator are
     * closed before the caller uses it.
     */
    @Override
    @Deprecated
    public OriginalStructure getOriginalStructureInBytes(int cdId)
            throws PersistenceException {
        IntVector idList = new IntVector();
        idList.add(cdId);


        List<String> fieldNameList = new ArrayList<String>();
        fieldNameList.add("cd_flags".toUpperCase());

        // The handler's monitor is held for the whole query, so other code that synchronizes on
        // the same handler waits until the iterator below is closed.
        synchronized (getConnectionHandler()) {
            final  CloseableExIterator<StructureRecord, PersistenceException> iterator;
            if (isCartridgeMode()) { // The structure is in the index
                // The cartridge structure column is addressed as TABLE.COLUMN with only the column
                // part upper-cased, e.g. table t and column mol give t.MOL.
                fieldNameList.add(getCartridgeIndexedTable() + "." + getCartridgeIndexedColumn().toUpperCase());
                // The retriever is shared, so the current handler is installed before each query
                // rather than once in the constructor.
                indexTableStructureRecordRetriever.setConnectionHandler(getConnectionHandler());
                iterator = StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(indexTableStructureRecordRetriever,
                        idList,
                        fieldNameList);
            } else { // The structure is in the STR table
                fieldNameList.add("cd_structure".toUpperCase());
                structureRecordRetriever.setConnectionHandler(getConnectionHandler());
                iterator = StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever,
                        idList, fieldNameList);
            }
            try {
                if (!iterator.hasNext()) {
                    return null;
                } else {
                    final StructureRecord sr = iterator.next();

                    // To unify, everything is retrieved as byte[]
                    Object value;
                    if (isCartridgeMode()) {
                        // The record is keyed by the same qualified name that was put into the
                        // field list, so both expressions must stay identical.
                        value = sr.getValue(getCartridgeIndexedTable() + "." + getCartridgeIndexedColumn().toUpperCase());
                        if (value instanceof String) {
                            // String.getBytes() encodes with the platform default charset, so the
                            // bytes of a text structure depend on the JVM's default.
                            value = ((String) value).getBytes();
                        } // else, it is a byte[]
                    } else {
                        value = sr.getStructureAsByteArray();
                    }
                    final byte[] structure = (byte[]) value;
                    // Chirality is taken from the flag set's text form: a "c" anywhere in it marks
                    // the structure as chiral.
                    final String flags = sr.getFlags().toString();
                    final Boolean chiralFlag = flags == null ? null : flags.contains("c");

                    return new OriginalStructure() {
                        @Override
                        public byte[] getStructure() {
                            return structure;
                        }

                        @Override
                        public Boolean getChiralFlag() {
                            return chiralFlag;
                        }
                    };
                }
            } finally {
                // Runs on every path, including the early null return when the id is missing.
                iterator.close();
            }
        }
    }

    /**
     * Existence check: only CD_ID is read, and the method answers the given cdId when a matching
     * row exists and -1 otherwise.
     */
    @Override
    public int getID(int cdId) throws PersistenceException {
        List<String> fieldNameList = new ArrayList<String>();
        fieldNameList.add("cd_id".toUpperCase());

        IntVector idList = new IntVector();
        idList.add(cdId);
        structureRecordRetriever.setConnectionHandler(getConnectionHandler());

        CloseableExIterator<StructureRecord, PersistenceException> iterator = StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever,
                idList, fieldNameList);
        try {
            if (!iterator.hasNext()) { // The wanted element is missing
                return -1;
            }
            return cdId;
        } finally {
            iterator.close();
        }
    }

    /**
     * Fetches structures for a batch of ids in one query. result[i] belongs to idList[i], and an
     * id with no row leaves a null slot. When dataFieldValues is given, one array per id is
     * appended in idList order.
     */
    @Override
    public byte[][] fetchSources(int[] idList,
                                 List<String> dataFieldNames,
                                 List<Object[]> dataFieldValues,
                                 boolean[] isMarkush,
                                 boolean retrieveSupergraph)
            throws PersistenceException {

        IntVector idListVector = new IntVector(idList);

        // A null name list counts as zero data fields, so no data columns are requested or read.
        int dataFieldCount = dataFieldNames == null ? 0 : dataFieldNames.size();

        // Prepare fieldNames for iterator
        List<String> fieldNameList = new ArrayList<String>();
        fieldNameList.add("cd_id".toUpperCase());
        // Markush collections also need flags and Markush data, which getStructureValue receives
        // along with the raw structure bytes.
        if (getCollectionType().isMarkush()) {
            fieldNameList.add("cd_flags".toUpperCase());
            fieldNameList.add("cd_markush".toUpperCase());
        }
        // Data columns are added to the query only outside cartridge mode.
        if (!isCartridgeMode()) {
            for (int x = 0; x < dataFieldCount; ++x) {
                fieldNameList.add(dataFieldNames.get(x).toUpperCase());
            }
        }

        final CloseableExIterator<StructureRecord, PersistenceException> iterator;

        // Initialize iterator
        if (isCartridgeMode()) { // The structure is in the index
            fieldNameList.add(getCartridgeIndexedTable() + "." + getCartridgeIndexedColumn().toUpperCase());
            indexTableStructureRecordRetriever.setConnectionHandler(getConnectionHandler());
            iterator = StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(indexTableStructureRecordRetriever,
                    idListVector,
                    fieldNameList);
        } else { // The structure is in the STR table
            fieldNameList.add("cd_structure".toUpperCase());
            structureRecordRetriever.setConnectionHandler(getConnectionHandler());
            iterator = StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever,
                    idListVector, fieldNameList);
        }

        // Initialize return
        int count = idList.length;
        byte[][] result = new byte[count][];
        // Rows may arrive in any order, so data values are first stored by position and appended
        // to the caller's list only after the scan.
        Object[][] values = new Object[count][]; // data field values in the order of idList

        try {
          while (iterator.hasNext()) {
              StructureRecord sr = iterator.next();
              // Maps the record's cd_id back to its position in the caller's array; result and
              // values share that index. Example: for idList {7, 3}, the row with cd_id 3 fills
              // slot 1.
              int idx = idListVector.indexOf(sr.getId().intValue());

              // To unify, everything is retrieved as byte[]
              Object structureValue;
              if (isCartridgeMode()) {
                  structureValue = sr.getValue(getCartridgeIndexedTable() +
                          "." +
                          getCartridgeIndexedColumn().toUpperCase());  // The structure is in the index

                  if (structureValue instanceof String) {
                      structureValue = ((String) structureValue).getBytes();
                  } // else, it is a byte[]
              } else {
                  structureValue = sr.getStructureAsByteArray();       // The structure is in the STR table
              }

              // getStructureValue turns flags, Markush data and raw bytes into the returned
              // structure, and also receives the slot index together with the isMarkush array.
              result[idx] = getStructureValue(sr.getFlags(),
                      sr.getMarkushData(),
                      (byte[]) structureValue,
                      isMarkush == null ? null : isMarkush,
                      idx,
                      retrieveSupergraph);

              if (dataFieldValues != null) {
                  Object[] resultsToReturn = new Object[dataFieldCount];
                  for (int y = 0; y < dataFieldCount; ++y) {
                      resultsToReturn[y] = sr.getValue(dataFieldNames.get(y).toUpperCase());
                  }
                  values[idx] = resultsToReturn;
              }
          }

            // Appending after the scan keeps idList order: with three ids and one missing row the
            // list gets three entries, the missing one as null.
            if (dataFieldValues != null) {
                for (int i = 0; i < values.length; i++) {
                    dataFieldValues.add(values[i]);
                }
            }
        } finally {
            iterator.close();
        }

        return result;
    }

    /**
     * Maps positions in the auto-calculated Chemical Terms column list to column names, e.g.
     * indexes {2, 0} over columns {A, B, C} give {C, A}. An index outside the column list throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public AutocalcCtValueFilter createAutocalcCtValueFilter(
            int[] indexesToSubstitue)
            throws PersistenceException {
        String[] substitutedColumns = new String[indexesToSubstitue.length];
        String[] columns = getMetaData().getAutoCalculatedChemicalTermsColumns();
        for (int idx = 0; idx < indexesToSubstitue.length; idx++) {
            substitutedColumns[idx] = columns[indexesToSubstitue[idx]];
        }
        return new SqlAutocalcCtValueFilter(getConnection(),
                getStructureTable(),
                substitutedColumns);
    }

    /**
     * Scans every cd_id in the structure table (a null id list puts no restriction on ids) to find
     * the lowest and highest one.
     */
    @Override
    public IndexLimits getIndexLimits() throws PersistenceException {
        List<String> fieldNameList = new ArrayList<String>();
        fieldNameList.add("cd_id".toUpperCase());

        structureRecordRetriever.setConnectionHandler(getConnectionHandler());
        CloseableExIterator<StructureRecord, PersistenceException> iterator =
                StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever,
                        null,
                        fieldNameList);
        try {
            // These are the starting values, so on an empty table the limits come back as min 1
            // and max 0.
            int minId = 1;
            int maxId = 0;
            while (iterator.hasNext()) {
                StructureRecord sr = iterator.next();
                if (sr.getId() < minId) {
                    minId = sr.getId().intValue();
                }
                if (sr.getId() > maxId) {
                    maxId = sr.getId().intValue();
                }
            }

            // The anonymous IndexLimits needs effectively final values, so the loop results are
            // copied here.
            final int finalMinId = minId;
            final int finalMaxId = maxId;

            return new IndexLimits() {
                @Override
                public int getMin() {
                    return finalMinId;
                }

                @Override
                public int getMax() {
                    return finalMaxId;
                }
            };
        } finally {
            iterator.close();
        }
    }

    /**
     * Returns a lazy walk over every cd_id. Nothing is closed here, so the open record iterator
     * lives on inside the returned HitIterator.
     */
    @Override
    public HitIterator getAllIDs() throws PersistenceException {
        List<String> fieldNameList = new ArrayList<String>();
        fieldNameList.add("cd_id".toUpperCase());
        structureRecordRetriever.setConnectionHandler(getConnectionHandler());
        CloseableExIterator<StructureRecord, PersistenceException> iterator =
                StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever,
                        null, fieldNameList);

        return createScreenHitIterator(iterator);
    }

    /**
     * Returns the fingerprint ints of one cd_id from columns CD_FP1..CD_FPn, where n is hashed
     * plus structural FP columns; e.g. 4 + 1 reads CD_FP1 to CD_FP5.
     */
    @Override
    public int[] getSimilarityDescriptor(int index)
            throws PersistenceException {
        List<String> fieldNameList = new ArrayList<String>();
        int fpColumnCount = getMetaData().getNumberOfChemicalHashedFPColumns() +
                getMetaData().getNumberOfStructuralFPColumns();
        for (int i = 1; i <= fpColumnCount; i++) {
            fieldNameList.add("cd_fp".toUpperCase() + i);
        }

        IntVector idList = new IntVector();
        idList.add(index);

        structureRecordRetriever.setConnectionHandler(getConnectionHandler());
        CloseableExIterator<StructureRecord, PersistenceException> iterator =
                StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever,
                        idList, fieldNameList);
        try {
            if (!iterator.hasNext()) {
                // An unknown id is an error here, not a null result; the message is just the id.
                throw new IllegalArgumentException("" + index);
            }
            StructureRecord sr = iterator.next();
            return sr.getFingerPrints();
        } finally {
            iterator.close();
        }
    }

    /**
     * Builds the record key for a descriptor's data column as MDTABLE.0.MD_DATA, the id part being
     * fixed at 0. The same string serves as column name in getMdIteratorFromDb and as value key in
     * getAllDataWithMd.
     */
    public String getDescriptorColumnName(String descriptorName) {
        String mdTableName = MDTableHandler.getMDTableName(getStructureTable(), descriptorName);
        int descriptorId = 0;
        return mdTableName + "." + descriptorId + "." + "md_data".toUpperCase();
    }

    /**
     * Opens an iterator over every row that returns CD_ID and the given descriptor column; it is
     * not closed here, so the caller owns it and must close it.
     */
    public CloseableExIterator<StructureRecord, PersistenceException> getMdIteratorFromDb(
            String molecularDescriptorName) throws PersistenceException {
        List<String> fieldNameList = new ArrayList<String>();
        fieldNameList.add("cd_id".toUpperCase());
        fieldNameList.add(molecularDescriptorName);
        structureRecordRetriever.setConnectionHandler(getConnectionHandler());
        return StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever,
                null, fieldNameList);
    }

    /**
     * Streams every row with its descriptor data. The wrapper passes hasNext and close straight to
     * the record iterator and builds one DataWithId per row.
     */
    @Override
    public CloseableExIterator<DataWithId, PersistenceException> getAllDataWithMd(
            String key) throws PersistenceException {
        final String molecularDescriptorName = getDescriptorColumnName(key);
        final CloseableExIterator<StructureRecord, PersistenceException> iterator =
                getMdIteratorFromDb(molecularDescriptorName);

        return new CloseableExIterator<DataWithId, PersistenceException>() {
            @Override
            public DataWithId next() throws PersistenceException {
                final StructureRecord sr = iterator.next();
                final int cdid = sr.getId().intValue();
                return new DataWithId() {

                    @Override
                    public int getId() {
                        return cdid;
                    }

                    @Override
                    public MolIndexEntry getMdMolIndexEntry() throws PersistenceException {
                        // Each call runs its own full index-entry query for this id, so asking for
                        // entries row by row costs one extra query per row.
                        final MolIndexEntry cacheIndexEntry = getIndexEntry(cdid);
                        // All index fields come from the freshly read entry, while the cd_id and
                        // the md data come from the descriptor row kept in sr.
                        return new MolIndexEntry() {

                            public int getCacheIndex() {
                                return cacheIndexEntry.getCacheIndex();
                            }

                            public int getCdId() {
                                return sr.getId().intValue();
                            }

                            public byte[] getOriginalStructure() {
                                return cacheIndexEntry.getOriginalStructure();
                            }

                            public StructureFlagSet getFlags() {
                                return cacheIndexEntry.getFlags();
                            }

                            public byte[] getSearchStructure() {
                                return cacheIndexEntry.getSearchStructure();
                            }

                            public Fingerprint getFingerprint() {
                                return cacheIndexEntry.getFingerprint();
                            }

                            public int getHash() {
                                return cacheIndexEntry.getHash();
                            }

                            public int getTautomerHash() {
                                return cacheIndexEntry.getTautomerHash();
                            }

                            public int[] getTautomerFragmentHash() {
                                return cacheIndexEntry.getTautomerFragmentHash();
                            }

                            public byte[] getScreenDescriptor() {
                                return cacheIndexEntry.getScreenDescriptor();
                            }

                            // The value under the descriptor key is cast to byte[], so the column
                            // must come back as bytes.
                            public byte[] getMdData() {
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

    /**
     * Builds a full index entry for one cd_id from the cached column list, or returns null when no
     * row matches. In cartridge mode the index-table retriever is used so the indexed structure
     * column can be read.
     */
    @Override
    public MolIndexEntry getIndexEntry(int indexEntryId)
            throws PersistenceException {
        final StructureRecord sr;
        IntVector idList = new IntVector();
        idList.add(indexEntryId);

        final  CloseableExIterator<StructureRecord, PersistenceException> iterator;
        if (isCartridgeMode()) { // The structure is in the index
            indexTableStructureRecordRetriever.setConnectionHandler(getConnectionHandler());
            iterator = StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(indexTableStructureRecordRetriever,
                    idList,
                    getCachedFullFieldNameList());
        } else { // The structure is in the STR table
            structureRecordRetriever.setConnectionHandler(getConnectionHandler());
            iterator = StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever,
                    idList, getCachedFullFieldNameList());
        }

        try {
            if (!iterator.hasNext()) {
                return null;
            } else {
                sr = iterator.next();

                // The search structure depends on collection type: SMILES, SMARTS or Markush data.
                byte[] searchStruc = getPreparedStructureFieldValue(sr);

                // Not backed by a cache slot, hence the -1 cache index
                final MutableMolIndexEntry molIndexEntry = new MutableMolIndexEntry(-1);
                molIndexEntry.setCdId(sr.getId().intValue());
                molIndexEntry.setSearchStructure(searchStruc);
                molIndexEntry.setFlags(sr.getFlags());
                // Fingerprint columns come back as an int array and are converted into the
                // Fingerprint model here.
                molIndexEntry.setFingerprint(Fingerprints.fromIntArray(sr.getFingerPrints()));
                molIndexEntry.setHash(sr.getHash());
                molIndexEntry.setTautomerHash(sr.getTautomerHash());
                try {
                    molIndexEntry.setTautomerFragmentHash(sr.getTautomerFragmentHash());
                } catch (UnsupportedEncodingException e) {
                    // Encoding failures while decoding the tautomer fragment hash surface as
                    // PersistenceException, like other storage errors.
                    throw new PersistenceException(e);
                }
                molIndexEntry.setScreenDescriptor(sr.getScreenDescriptor());
                // The Markush data goes into the entry's md-data slot.
                molIndexEntry.setMdData(sr.getMarkushData());

                return molIndexEntry;
            }
        } finally {
            iterator.close();
        }
    }

    /**
     * Hash screen done in Java: every row is read in cd_id order and filtered here, so the cost
     * grows with table size. A row whose property is null never matches.
     */
    @Override
    protected HitIterator screenByHash(final int hash, final int maxHits, final String propertyName) throws PersistenceException {
        List<String> fieldNameList = new ArrayList<String>();
        fieldNameList.add("cd_id".toUpperCase());
        fieldNameList.add(propertyName.toUpperCase());
        structureRecordRetriever.setConnectionHandler(getConnectionHandler());
        // the paged form takes the order column, the row count and the offset: all rows by id,
        // those of the hash kept here
        final CloseableExIterator<StructureRecord, PersistenceException> iterator = structureRecordRetriever.getRecordIterator(fieldNameList,
                "cd_id".toUpperCase(),
                0,
                0);
        return createScreenHitIterator(new LookAheadIterator<StructureRecord>() {
            private int found;

            @Override
            protected StructureRecord lookAhead() throws Exception {
                // found counts hits returned so far; maxHits of 0 or less means no limit, while
                // e.g. maxHits 2 stops the scan after the second match.
                while ((maxHits <= 0 || found < maxHits) && iterator.hasNext()) {
                    StructureRecord sr = iterator.next();
                    Object value = sr.getValue(propertyName.toUpperCase());
                    // The property value is treated as a Number and compared through intValue.
                    if (value != null && ((Number) value).intValue() == hash) {
                        found++;
                        return sr;
                    }
                }
                // Reached both when rows run out and when maxHits is met; either way the iterator
                // reports that it is exhausted.
                return setExhausted();
            }

            @Override
            public void close() throws PersistenceException {
                iterator.close();
            }
        });
    }

    /**
     * Turns each screened cd_id into a search context with one getIndexEntry query per hit; the
     * hit iterator is closed in the finally block even when a lookup fails.
     */
    @Override
    protected List<SearchContext> getResultFromScreen(
            ConfigurationContext configContext,
            HitIterator screenedCdIds,
            IntVector nonCachedIDs)
            throws PersistenceException {
        try {
            List<SearchContext> result = new ArrayList<SearchContext>();
            while (screenedCdIds.hasNext()) {
                int cdId = screenedCdIds.next();
                MolIndexEntry mie = getIndexEntry(cdId);
                result.add(ContextFactory.createSearchContext(configContext, mie));
            }
            return result;
        } finally {
            screenedCdIds.close();
        }
    }

    /**
     * Picks the search structure from the record: SMILES for any structures, molecules and
     * reactions, Markush data for Markush libraries, SMARTS for query structures. Missing SMILES
     * or SMARTS text yields null. Any other type throws IllegalArgumentException.
     */
    private byte[] getPreparedStructureFieldValue(StructureRecord sr) throws PersistenceException {
        final byte[] searchStruc;
        try {
            switch (getCollectionType()) {
                case ANY_STRUCTURES:
                case MOLECULES:
                case REACTIONS:
                    String smiles = sr.getSmiles();
                    searchStruc = smiles == null ? null : smiles.getBytes();
                    break;
                case MARKUSH_LIBRARIES:
                    searchStruc = sr.getMarkushData();
                    break;
                case QUERY_STRUCTURES:
                    String smarts = sr.getSmarts();
                    searchStruc = smarts == null ? null : smarts.getBytes();
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Unexpected collection type: " + getCollectionType());
            }
        } catch (UnsupportedEncodingException e) {
            throw new PersistenceException(e);
        }
        return searchStruc;
    }

    /**
     * Builds light search contexts for the given ids with one query. Only id, flags and search
     * structure are set; fingerprint and hashes stay unset. The result follows the order in which
     * rows come back.
     */
    @Override
    protected Collection<SearchContext> collectNonCachedItems(
            ConfigurationContext configContext,
            IntVector nonCachedIDs)
            throws PersistenceException {
        List<String> fieldNameList = new ArrayList<String>();
        fieldNameList.add("cd_id".toUpperCase());
        fieldNameList.add("cd_flags".toUpperCase());
        // getPreparedStructureFieldName must name the same column that
        // getPreparedStructureFieldValue reads, or the search structure comes back null.
        fieldNameList.add(getPreparedStructureFieldName().toUpperCase());
        structureRecordRetriever.setConnectionHandler(getConnectionHandler());
        CloseableExIterator<StructureRecord, PersistenceException> iterator = StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever,
                nonCachedIDs,
                fieldNameList);

        final List<SearchContext> result = new ArrayList<SearchContext>(nonCachedIDs.size());
        try {
            while (iterator.hasNext()) {
                StructureRecord sr = iterator.next();

                byte[] searchStruc = getPreparedStructureFieldValue(sr);

                final MutableMolIndexEntry molIndexEntry = new MutableMolIndexEntry(-1);
                molIndexEntry.setFlags(sr.getFlags());
                molIndexEntry.setSearchStructure(searchStruc);
                molIndexEntry.setCdId(sr.getId().intValue());
                result.add(ContextFactory.createSearchContext(configContext, molIndexEntry));
            }
        } finally {
            iterator.close();
        }
        return result;
    }

    /**
     * Loads every entry eagerly. All ids are listed first, then getIndexEntry runs once per id
     * while the id scan is still open, and the whole table ends up held in the returned list.
     */
    @Override
    protected Iterable<MolIndexEntry> getIndexEntries() throws PersistenceException {
        List<String> fieldNameList = new ArrayList<String>();
        fieldNameList.add("cd_id".toUpperCase());

        structureRecordRetriever.setConnectionHandler(getConnectionHandler());

        final List<MolIndexEntry> molIndexEntries = new ArrayList<MolIndexEntry>();
        CloseableExIterator<StructureRecord, PersistenceException> iterator =
                StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever,
                        null, fieldNameList);
        try {
            while (iterator.hasNext()) {
                StructureRecord sr = iterator.next();
                molIndexEntries.add(getIndexEntry(sr.getId().intValue()));
            }
        } finally {
            iterator.close();
        }
        return molIndexEntries;
    }


    /**
     * Builds the list of all columns needed to assemble a full index entry.
     */
    public static List<String> getFullFieldNameList(ConnectionHandler ch,
                                              String tableName,
                                              String indexedTable,
                                              String indexedColumn) throws PersistenceException {
        List<String> fieldNameList = new ArrayList<String>();

        StructureCollectionMetaData scmd;

        // Cartridge mode is inferred only from indexedTable being non-null; indexedColumn is not
        // checked.
        boolean cartridgeMode = indexedTable != null;

        if (cartridgeMode) {
            // The boolean passed to the factory tells it whether the collection is
            // cartridge-indexed, and the metadata then gives the FP column counts and collection
            // type.
            scmd = PersistenceObjectFactory.createStructureCollectionMetaData(ch, true, tableName);
        } else {
            scmd = PersistenceObjectFactory.createStructureCollectionMetaData(ch, false, tableName);
        }

        // Set up field list
        int fpColumnCount = scmd.getNumberOfStructuralFPColumns() + scmd.getNumberOfChemicalHashedFPColumns();
        // Column order: CD_ID, CD_FP1..n, CD_FLAGS, CD_SMARTS or CD_SMILES, Markush columns,
        // CD_HASH, the structure column, then each CdTableField name. For example, three FP
        // columns add CD_FP1, CD_FP2 and CD_FP3.
        fieldNameList.add("cd_id".toUpperCase());
        for (int i = 1; i <= fpColumnCount; i++) {
            fieldNameList.add("cd_fp".toUpperCase() + i);
        }
        fieldNameList.add("cd_flags".toUpperCase());

        // Query collections store SMARTS; every other type stores SMILES, which is what
        // getPreparedStructureFieldValue reads back.
        if (scmd.getCollectionType().isQuery()) {
            fieldNameList.add("cd_smarts".toUpperCase());
        } else { // Molecules, Reactions, Markush libraries
            fieldNameList.add("cd_smiles".toUpperCase());
        }

        if (scmd.getCollectionType().isMarkush()) {
            int descLength = MarkushTableInfo.getMarkushDescriptorNames().length;
            fieldNameList.add("cd_markush".toUpperCase());
            for (int i = 0; i < descLength; i++) {
                // Markush descriptor keys have the form i.MD_DATA, one per descriptor name, e.g.
                // 0.MD_DATA and 1.MD_DATA for two names.
                String markushDescriptorName = i + "." + "md_data".toUpperCase();
                fieldNameList.add(markushDescriptorName);
            }
        }
        fieldNameList.add("cd_hash".toUpperCase());

        // Add the structure to the field list
        if (cartridgeMode) { // The structure is in the index
            // Here the indexed column name is used as given, without the upper-casing applied in
            // the instance methods.
            fieldNameList.add(indexedTable + "." + indexedColumn);
        } else { // The structure is in the STR table
            fieldNameList.add("cd_structure".toUpperCase());
        }

        for (CdTableField f : CdTableField.values()) {
            fieldNameList.add(f.getFieldName().toUpperCase());
        }

        return fieldNameList;
    }

    /** Cache */
    private List<String> getCachedFullFieldNameList() throws PersistenceException {
        // Built on first use and reused for the lifetime of this instance, so later metadata
        // changes are not picked up.
        if (cachedFullFieldNameList == null) {
            cachedFullFieldNameList = getFullFieldNameList(getConnectionHandler(),
                    getMetaData().getQualifiedCollectionName(),
                    getCartridgeIndexedTable(),
                    getCartridgeIndexedColumn());
        }
        return cachedFullFieldNameList;
    }

}
