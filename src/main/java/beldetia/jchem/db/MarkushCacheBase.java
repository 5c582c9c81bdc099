package beldetia.jchem.db;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.descriptors.MarkushDescriptor;
import beldetia.descriptors.MarkushDescriptorParameters;
import beldetia.jchem.db.sql.SqlExpression;
import beldetia.jchem.db.sql.SqlSelectStatement;
import beldetia.jchem.db.sql.SqlSelectStatementBuilder;
import beldetia.jchem.db.sql.SqlTable;
import beldetia.sss.SearchConstants;
import beldetia.sss.screen.handler.ScreenHandler;
import beldetia.sss.search.JChemSearchOptions;
import beldetia.struc.Molecule;
import beldetia.util.BinaryDataUtil2;
import beldetia.util.ConnectionHandler;
import beldetia.util.DatabaseTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * Cache class for storing Markush structures with fuzzy fingerprints or Markush descriptors or both.
 *
 */
abstract class MarkushCacheBase extends JChemCache {

    /**
     * Each block holds this many ints. Fingerprints are stored as fpColumnCount ints in a row and
     * never span two blocks, so every start offset is below 32768 and fits in the short kept in
     * positionInBlock.
     */
    protected static final int BLOCK_SIZE = 32768;

    /**
     * Raw Markush bytes per cache index, parallel to cd_id. Entries are kept by reference, and
     * slots past itemCount are null.
     */
    protected byte[][] markushData;

    /**
     * Filled before the constructor body runs. The constructor replaces it with an empty array
     * when any descriptor table cannot be queried.
     */
    String[] markushDescriptorNames = MarkushTableInfo.getMarkushDescriptorNames();
    String[] markushDescriptorTables;
    MarkushDescriptorParameters[] markushDescriptorParameters;
    /**
     * List of fingerprint blocks. Only data[0..block] are allocated, and a structure's fingerprint
     * is found through blockIndex and positionInBlock.
     */
    protected int[][] data;

    //Screening data
    protected int block;
    /**
     * Next free int slot in data[block]. addData keeps it at or below 32767, so it cannot wrap as
     * a short.
     */
    protected short pos;
    protected int fpColumnCount;
    /**
     * Row buffer reused by processResultSet for every row, so whatever stores it must copy the
     * values, as addData does.
     */
    protected final int[] intFP;
    /**
     * blockIndex and positionInBlock are parallel to cd_id and always grow and swap together. They
     * stay null until resetCache runs, which subclass constructors must call.
     */
    protected int[] blockIndex;
    protected short[] positionInBlock;

    public MarkushCacheBase(final ConnectionHandler conh, final String tableName, final String cacheHashKey, final int columnsToCache,
                            final int initialCapacity, final boolean indexTable, final CachePool cachePool, final String timeStamp,
                            final JChemObserver observer)
            throws SQLException, DatabaseSearchException {
        super(conh, tableName, cacheHashKey, TableInfo.getLogTableName(tableName), CacheRegistrationUtil.getCacheID(),
                initialCapacity, cachePool, timeStamp, indexTable, observer);
        cacheType = CacheType.MARKUSH;

        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Cache " + tableName + " start gathering Markush descriptor information");
        }
        int descLength = markushDescriptorNames.length;
        markushDescriptorTables = new String[descLength];
        markushDescriptorParameters = new MarkushDescriptorParameters[descLength];

        // A failed probe on any descriptor table disables all descriptors. Setting descLength to 0
        // in the catch also ends this loop.
        for (int descIndex = 0; descIndex < descLength; descIndex++) {
            markushDescriptorTables[descIndex] = MDTableHandler.getMDTableName(tableName, markushDescriptorNames[descIndex]);
            markushDescriptorParameters[descIndex] = new MarkushDescriptorParameters(
                    dbProp.getMDTableProperty(tableName, markushDescriptorNames[descIndex], "Settings"));
            Statement stmt = null;
            try {
                stmt = con.createStatement();
                // WHERE 1 = 0 returns no rows. The statement only checks that the descriptor table
                // exists and can be read.
                stmt.execute("SELECT * FROM " + markushDescriptorTables[descIndex] + " WHERE 1 = 0");
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, e.getMessage());
                }
                markushDescriptorTables = new String[0];
                markushDescriptorNames = new String[0];
                descLength = 0;
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Cache " + tableName + " finished gathering Markush descriptor information");
        }

        // A value of 0 means the column count is read from the table's fingerprint settings rather
        // than given by the caller.
        fpColumnCount = columnsToCache;
        if (fpColumnCount == 0) {
            int cfpColumnCount;
            int numberOfBits = 0;
            numberOfBits = FingerprintHandler.getNumberOfBits(conh, tableName, indexTable);
            // Integer.MIN_VALUE means no fingerprint settings are stored for the table. Without a
            // column count the cache cannot be loaded, so this fails early.
            if (numberOfBits == Integer.MIN_VALUE) {
                throw new DatabaseSearchException("No fingerprint information for " + tableName + "\n " +
                        "Run \"jcman -t\" or check the JChemProperties table for structure tables");
            }
            cfpColumnCount = BinaryDataUtil2.translateBitCountToIntCount(numberOfBits);

            // The structural fingerprint columns come after the bit-fingerprint columns and are
            // cached and screened together with them.
            fpColumnCount = cfpColumnCount + FingerprintHandler.getNumberOfStructuralFPColumns(conh, tableName, indexTable);
        }
        intFP = new int[fpColumnCount];
    }

    /**
     * Filter cache items by fast screenings to a queue using fuzzy fingerprint or Atom string or query descriptors.
     * @param  queryFPArray          the binary fingerprint array of the query
     * @param  queryFPArray_NoRing   the binary fingerprint array of the query, not taking ring bond info into account
     * @param  query                 query in structure (NOT IN QUERY STRING REPRESENTATION! )
     * @param  searchOptions         search options
     * @param  fullSearch            whether a full search is performed
     * @param  indicesOrCdIds        list of indices or cd_ids
     * @param  isIndices             if <code>true</code>, indicesOrCdIds is a list of indices, otherwise cd_ids
     * @param  sqh                   <code>ScreenedQueueHandler</code> where screening hits are delivered
     * @param  nonHits               list collecting the screened out ids, set to <code>null</code>
     *                               if you do not care about non-hits
     * @throws DatabaseSearchException
     */
    @Override
    protected final void putScreenedToQueue0(int[] queryFPArray, int[] queryFPArray_NoRing, Molecule query,
                                             JChemSearchOptions searchOptions, boolean fullSearch, IntVector indicesOrCdIds,
                                             boolean isIndices, ScreenedQueueHandler sqh, IntVector nonHits)
            throws DatabaseSearchException {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Cache " + tableName + " start screening Markush structures");
        }

        // Search types 8 and 3 never get Markush screening, and search type 6 is screened as a
        // superstructure search.
        if (searchOptions.isMarkushScreeningEnabled() && searchOptions.getSearchType() != 8 &&
                searchOptions.getSearchType() != SearchConstants.SIMILARITY) {
            putMarkushScreenedToQueue(queryFPArray, queryFPArray_NoRing, query, searchOptions,
                    searchOptions.getSearchType() == SearchConstants.SUPERSTRUCTURE, fullSearch,
                    indicesOrCdIds, isIndices, sqh, nonHits);
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Cache " + tableName + " finished screening Markush structures");
                logger.finer("Cache " + tableName + " " + sqh.getScreenedCount() + " structures passed the screening process");
            }
        } else {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Markush screening disabled");
            }
            // When screening is off, every candidate goes to the queue unscreened.
            acceptAllScreenCandidates(indicesOrCdIds, isIndices, sqh, false);
        }
    }

    @Override
    public IntVector getBeforeEnumScreened(final int[] queryFPArray, final int[] queryFPArray_NoRing, final byte[] queryDescr,
                                           final JChemSearchOptions searchOptions, final IntVector indicesOrCdIds,
                                           final boolean isIndices, final IntVector nonHits) {
        return null;
    }

    /**
     * Screens the given candidates; by default delegates to the variant without the
     * <code>isSuperstructure</code> and <code>fullSearch</code> flags.
     * @param  queryFPArray          the binary fingerprint array of the query
     * @param  queryFPArray_NoRing   the binary fingerprint array of the query, not taking ring bond info into account
     * @param  query                 query in structure (NOT IN QUERY STRING REPRESENTATION! )
     * @param  searchOptions         search options
     * @param  isSuperstructure      <code>true</code> if the search is a superstructure search
     * @param  fullSearch            whether a full search is performed
     * @param  indicesOrCdIds        list of indices or cd_ids
     * @param  isIndices             if <code>true</code>, indicesOrCdIds is a list of indices, otherwise cd_ids
     * @param  sqh                   <code>ScreenedQueueHandler</code> where screening hits are delivered
     * @param  nonHits               list collecting the screened out ids, set to <code>null</code>
     *                               if you do not care about non-hits
     * @throws DatabaseSearchException
     */
    protected void putMarkushScreenedToQueue(int[] queryFPArray, int[] queryFPArray_NoRing, Molecule query,
                                             JChemSearchOptions searchOptions, boolean isSuperstructure,
                                             boolean fullSearch, IntVector indicesOrCdIds,
                                             boolean isIndices, ScreenedQueueHandler sqh, IntVector nonHits)
            throws DatabaseSearchException {
        // The default ignores isSuperstructure and fullSearch. The abstract variant has to work
        // out the search direction from searchOptions itself.
        putMarkushScreenedToQueue(queryFPArray, queryFPArray_NoRing, query, searchOptions,
                indicesOrCdIds, isIndices, sqh, nonHits);
    }

    @Override
    public String getStructureString(int index) {
        // Markush structures are only available as bytes, through getStructureStringInBytes.
        return "";
    }

    @Override
    public byte[] getStructureStringInBytes(int index) {
        // Returns the stored array itself, not a copy.
        return markushData[index];
    }

    @Override
    public ScreenHandler getScreenHandler() {
        return null;
    }

    @Override
    protected void ensureCapacity(int newCapacity) {
        super.ensureCapacity(newCapacity);
        // super.ensureCapacity has already grown cd_id, and these arrays follow its length. It
        // must therefore run first.
        if (markushData.length < cd_id.length) {
            byte[][] newMarkushData = new byte[cd_id.length][];
            System.arraycopy(markushData, 0, newMarkushData, 0, markushData.length);
            markushData = newMarkushData;
        }
        // blockIndex and positionInBlock always have the same length, so checking one is enough
        // for both.
        if (blockIndex.length < cd_id.length) {
            int newSize = cd_id.length;
            blockIndex = ArrayTools.extendArray(blockIndex, newSize);
            positionInBlock = ArrayTools.extendArray(positionInBlock, newSize);
        }
    }

    @Override
    protected void resetCache() {
        super.resetCache();
        // Drops all fingerprint blocks and starts over with one empty block at position 0.
        markushData = new byte[initialCapacity][];
        data = new int[1][];
        data[0] = new int[BLOCK_SIZE];
        blockIndex = new int[initialCapacity];
        positionInBlock = new short[initialCapacity];
        block = 0;
        pos = 0;
    }

    protected MarkushDescriptor createMarkushDescriptor(int descIndex) {
        return new MarkushDescriptor(markushDescriptorParameters[descIndex]);
    }

    @Override
    protected void swap(int index1, int index2) {
        // Only the locators move. The fingerprint ints stay where they are in their blocks, and
        // the swapped blockIndex/positionInBlock still point at them.
        super.swap(index1, index2);

        byte[] mtmp = markushData[index1];
        markushData[index1] = markushData[index2];
        markushData[index2] = mtmp;

        int btmp = blockIndex[index1];
        blockIndex[index1] = blockIndex[index2];
        blockIndex[index2] = btmp;

        short ptmp = positionInBlock[index1];
        positionInBlock[index1] = positionInBlock[index2];
        positionInBlock[index2] = ptmp;
    }

    /**
     * Advances to a new block. The outer array grows by about a quarter plus one when full, for
     * example 1 to 2 or 4 to 6, and earlier blocks are kept.
     */
    protected void addBlock() {
        block++;
        if (block >= data.length) {
            final int[][] newData = new int[(int) (1.25f * data.length) + 1][];
            System.arraycopy(data, 0, newData, 0, data.length);
            data = newData;
        }
        data[block] = new int[BLOCK_SIZE];
    }

    /**
     * Returning false stops loading the result set. processResultSet passes the value through.
     */
    protected abstract boolean addStructure(int cd_id, int[] fingerprintArray, StructureFlags flags, byte[] markushData,
                                            byte[][] markushDescriptorData)
            throws SQLException;

    /**
     * This method compares the given fingerprints with the primary fingerprint of a
     * Markush structure stored in the cache. The actual search type is also given.
     * Reversed comparison is not used, that is, if the given search type is
     * superstructure, then the fingerprint of the query must contain the codes
     * of at least the target fingerprint. The query fingerprint generated without
     * ring bond information is chosen if the flags of the cached structure say its
     * fingerprint has no ring info, otherwise the full query fingerprint is chosen.
     *
     * @param index               index of the cached structure
     * @param fingerprintQuery    fingerprint of a query
     * @param fingerprintQuery_NoRing   fingerprint of a query, such what it was generated
     *                               by taking no ring bond condition into account
     * @param isSuperstructure    true if the query is a superstructure query, false if
     *                               it is a substructure query
     * @return true if the given fingeprint meets the search condition
     */
    protected final boolean acceptMarkushTarget(final int index, final int[] fingerprintQuery, final int[] fingerprintQuery_NoRing,
                                                final boolean isSuperstructure) {
        // The loop stops at the first column that fails. For a superstructure search every target
        // bit must also be set in the query. For example, target 0b1010 with query 0b1110 passes,
        // because 0b1010 & 0b1110 == 0b1010. For a substructure search every query bit must be set
        // in the target.
        boolean res = true;
        boolean noRingInfo = getFlags(index).isNoRingInfoInFp();
        int block = blockIndex[index];
        int p = positionInBlock[index];
        int[] d = data[block];
        // Both query arrays must have at least fpColumnCount ints.
        int[] fp = noRingInfo ? fingerprintQuery_NoRing : fingerprintQuery;
        if (isSuperstructure) {
            for (int x = 0; x < fpColumnCount && res; x++, p++) {
                res = (d[p] & fp[x]) == d[p];
            }
        } else { // substructure
            for (int x = 0; x < fpColumnCount && res; x++, p++) {
                res = (d[p] & fp[x]) == fp[x];
            }
        }
        return res;
    }

    @Override
    public final void getSimilarityDescriptor(final int index, final int[] sdd) {
        // sdd must hold at least fpColumnCount ints.
        System.arraycopy(data[blockIndex[index]], positionInBlock[index], sdd, 0, fpColumnCount);
    }

    @Override
    public final void getSimilarityDescritporInBytes(final int index, final byte[] sddb) {
        // Writes each int big-endian, so sddb needs 4 * fpColumnCount bytes. For example,
        // 0x01020304 becomes 01 02 03 04.
        int size = fpColumnCount;
        int block = blockIndex[index];
        int p = positionInBlock[index];
        int[] d = data[block];
        int i;
        int j = 0;
        for (int x = 0; x < size; x++) {
            i = d[p];
            sddb[j++] = (byte) ((i >>> 24) & 0xff);
            sddb[j++] = (byte) ((i >>> 16) & 0xff);
            sddb[j++] = (byte) ((i >>> 8) & 0xff);
            sddb[j++] = (byte) (i & 0xff);
            p++;
        }
    }

    @Override
    public int getFPColumnCount() {
        return fpColumnCount;
    }

    /**
     * Screens the Markush structures given by indices or cd_ids and delivers
     * the candidates passing the screening to the queue.
     *
     * @param  queryFPArray               the binary fingerprint array of the query
     * @param  queryFPArray_NoRing        the binary fingerprint array of the query, not taking
     *                                    ring bond info into account
     * @param  query                      query in structure (NOT IN QUERY STRING REPRESENTATION!)
     * @param  searchOptions              search options
     * @param  indicesOrCdIds             list of indices or cd_ids
     * @param  isIndices                  if <code>true</code>, indicesOrCdIds is a list of indices,
     *                                    otherwise cd_ids
     * @param  sqh                        <code>ScreenedQueueHandler</code> where screening hits
     *                                    are delivered
     * @param  nonHits                    list collecting the screened out ids, set to <tt>null</tt>
     *                                    if you do not care about non-hits
     * @throws DatabaseSearchException
     */
    protected abstract void putMarkushScreenedToQueue(int[] queryFPArray, int[] queryFPArray_NoRing, Molecule query,
                                                      JChemSearchOptions searchOptions, IntVector indicesOrCdIds,
                                                      boolean isIndices, ScreenedQueueHandler sqh, IntVector nonHits)
            throws DatabaseSearchException;

    @Override
    protected boolean processResultSet(final ResultSet rs) {

        // Reads columns in the order createSqlStatement selects them: cd_id, cd_fp1..cd_fpN,
        // cd_flags, cd_markush, then one md_data per descriptor table.
        int columnIndex = 1;
        int cd_id = -1;
        try {
            cd_id = rs.getInt(columnIndex++);

            for (int i = 0; i < fpColumnCount; i++) {
                intFP[i] = rs.getInt(columnIndex++);
            }

            String flagsString = rs.getString(columnIndex++);
            StructureFlags flags = StructureFlags.fromString(flagsString);

            byte[] markushData = DatabaseTools.readBytes(rs, columnIndex++);

            byte[][] markushDescriptorData = new byte[markushDescriptorTables.length][];
            for (int i = 0; i < markushDescriptorTables.length; i++) {
                markushDescriptorData[i] = rs.getBytes(columnIndex++);
            }

            // A false result from addStructure stops loading. An exception is recorded instead and
            // loading goes on.
            return addStructure(cd_id, intFP, flags, markushData, markushDescriptorData);
        } catch (Exception e) {
            // A failure is only recorded in fails if cd_id was read. A row that fails before that
            // is skipped without a trace.
            if (cd_id != -1) {
                fails.put(cd_id, e);
            }
        }
        return true; // success = false means resultset failure
    }

    protected void addData(int[] fingerprintArray) {
        // Using >= rather than > starts a new block whenever a fingerprint would reach the end.
        // This keeps pos at or below 32767 as a short, at the cost of the block's last slot
        // staying unused.
        if (pos + fpColumnCount >= BLOCK_SIZE) {
            addBlock();
            pos = 0;
        }
        for (int i = 0; i < fpColumnCount; i++) {
            data[block][pos++] = fingerprintArray[i];
        }
    }

    @Override
    protected SqlSelectStatement createSqlStatement() {
        SqlTable markushTable = new SqlTable(tableName);
        SqlSelectStatementBuilder sqlBuilder = SqlSelectStatementBuilder.selectFrom(markushTable);
        sqlBuilder.selectField(markushTable.getField("cd_id"));
        for (int i = 0; i < fpColumnCount; i++) {
            // Fingerprint columns are numbered from 1: cd_fp1, cd_fp2, and so on.
            String fingerprintFieldName = "cd_fp" + (i + 1);
            sqlBuilder.selectField(markushTable.getField(fingerprintFieldName));
        }
        sqlBuilder.selectField(markushTable.getField("cd_flags"));
        sqlBuilder.selectField(markushTable.getField("cd_markush"));
        //MD Tables
        for (int i = 0; i < markushDescriptorTables.length; i++) {
            SqlTable descriptorTable = new SqlTable(markushDescriptorTables[i]);
            sqlBuilder.selectField(descriptorTable.getField("md_data"));
            // The left outer join keeps structures that have no descriptor row. Their md_data
            // comes back as null.
            sqlBuilder.leftOuterJoin(descriptorTable).onFields(markushTable.getField("cd_id"),
                    descriptorTable.getField("cd_id"));
        }

        // Rows without Markush data are not loaded at all.
        sqlBuilder.andWhere(SqlExpression.isNotNull(markushTable.getField("cd_markush")));
        final SqlSelectStatement statement = sqlBuilder.build();
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("SQL selection string: " + statement.getString());
        }
        return statement;
    }

}
