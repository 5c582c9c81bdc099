/*
 * Serves fingerprint screening and structure lookups for one database table without holding
 * records in memory. Each lookup runs SQL for a single cd_id and copies the row into the data_
 * fields, which act as a one-record buffer that callers read right after processResultSet fills
 * it. A record's index is its position in the ascending list of all cd_ids, which getAllIDs
 * queries again on every call, so indices and IDs are mapped through a binary search.
 * putScreenedToQueue turns the candidates into parallel ID and index vectors and dispatches by
 * table type to plain, reaction or Markush screening. Each of these reads the candidates one by
 * one, sends matches to the ScreenedQueueHandler and flushes it at the end.
 */
package beldetia.jchem.db;

import beldetia.common.util.IntVector;
import beldetia.descriptors.MarkushDescriptor;
import beldetia.descriptors.MolecularDescriptor;
import beldetia.descriptors.ReactionFingerprint;
import beldetia.jchem.db.sql.SqlExpression;
import beldetia.jchem.db.sql.SqlSelectStatement;
import beldetia.jchem.db.sql.SqlSelectStatementBuilder;
import beldetia.jchem.db.sql.SqlTable;
import beldetia.sss.SearchConstants;
import beldetia.sss.screen.DefaultMarkushScreenOptions;
import beldetia.sss.screen.MarkushScreenOptions;
import beldetia.sss.screen.handler.ScreenHandler;
import beldetia.sss.search.JChemSearchOptions;
import beldetia.struc.Molecule;
import beldetia.util.BinaryDataUtil2;
import beldetia.util.ConnectionHandler;
import beldetia.util.DatabaseTools;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The cache type is chosen from the table type at construction, and that type then decides the
 * selected columns, the screening path and what the structure getters return.
 */
final class FakeGeneralCache extends JChemCache {

    static final Logger logger = Logger.getLogger(FakeGeneralCache.class.getName());

    /**
     * cd_id of the row last read by processResultSet, or -1 when reading failed before the ID was
     * obtained.
     */
    private int data_cd_id;
    /**
     * Sized once to fpColumnCount and refilled in place for each row, so the screening loops read
     * the current record's fingerprint ints without allocating.
     */
    private final int[] data_intFP;
    /**
     * SMILES of the current row, or SMARTS for query tables, as chosen by getStructureFieldName.
     */
    private String data_structure;
    private StructureFlags data_flags;
    /**
     * Raw cd_markush bytes of the current row, filled only for Markush tables.
     */
    private byte[] data_markushData;
    /**
     * One entry per Markush descriptor table, null where the left join found no descriptor row for
     * the current cd_id.
     */
    private byte[][] data_markushDescriptorData;

    /**
     * Number of cd_fp columns read per row: the chemical fingerprint ints plus the structural key
     * ints, or the caller's columnsToCache when that is non-zero.
     */
    int fpColumnCount;
    /**
     * Leading part of the fingerprint columns that holds the chemical hashed fingerprint; it is
     * only computed when columnsToCache is 0 and otherwise stays 0.
     */
    int cfpColumnCount;
    /**
     * Connection used by every query this cache runs; loadCache replaces it.
     */
    Connection con = null;    
    /**
     * Descriptor names, parallel to markushDescriptorTables; both arrays are emptied together if
     * any descriptor table is missing.
     */
    String[] markushDescriptorNames;
    /**
     * Entry i is the table that holds descriptor i's md_data, joined on cd_id in
     * createSqlStatement.
     */
    String[] markushDescriptorTables;

    public FakeGeneralCache(ConnectionHandler conh, String tableName, String cacheHashKey,
                            int columnsToCache,
                            int initialCapacity, boolean indexTable,
                            CachePool cachePool,
                            String timeStamp,
                            JChemObserverImpl jcoImpl) throws SQLException, DatabaseSearchException {
        super(conh, tableName, cacheHashKey,
              TableInfo.getLogTableName(tableName),
              CacheRegistrationUtil.getCacheID(),
              initialCapacity,
              cachePool,
              timeStamp,
              indexTable,
              jcoImpl);

        // The names are read for every table type, but only markushDescriptorTables, which is
        // emptied below for non-Markush tables, drives the SQL and the row parsing.
        this.markushDescriptorNames = MarkushTableInfo.getMarkushDescriptorNames();

        con = conh.getConnection();
        dbProp = new DatabaseProperties(conh, indexTable);
        this.fpColumnCount = columnsToCache;

        // A zero column count means the width is read from the table's fingerprint settings. For
        // example, if the bit count translates to 16 ints and the table has 2 structural key
        // columns, fpColumnCount becomes 18, and the first 16 of those columns are the chemical
        // fingerprint.
        if (this.fpColumnCount == 0) {
            int numberOfBits = 0;

            // Determine the number of bits of fingerprints. (a generic property)

            numberOfBits = FingerprintHandler.getNumberOfBits(conh, tableName, indexTable);

            // Integer.MIN_VALUE marks missing fingerprint information, which leaves the cache
            // unusable, so construction fails here.
            if (numberOfBits == Integer.MIN_VALUE) {
                throw new DatabaseSearchException("No fingerprint information for " +
                        tableName + "\n" +
                        " Run \"jcman -t\" or check the " +
                        "JChemProperties table for structure tables");
            }

            // Determine the number of int-type columns for fingerprint
            this.cfpColumnCount = BinaryDataUtil2.translateBitCountToIntCount(numberOfBits);

            // Determine the number of int-type columns for structural key
            this.fpColumnCount = this.cfpColumnCount +
                        FingerprintHandler.getNumberOfStructuralFPColumns(conh, tableName, indexTable);
        }

        // Allocated only after the count is final, so processResultSet can fill it in place for
        // each row.
        this.data_intFP = new int[this.fpColumnCount];

        int tableType = dbProp.getTableType(tableName);

        // Table type codes map to cache types: 1 is reaction, 4 is query, 3 is Markush, and any
        // other value is treated as a plain structure table.
        switch (tableType) {
        case 1:
            cacheType = CacheType.REACTION;
            break;
        case 4:
            cacheType = CacheType.QUERY;
            break;
        case 3:
            cacheType = CacheType.MARKUSH;
            break;
        default:
            cacheType = CacheType.STRUCTURE;
        }

        // Only Markush tables join descriptor tables, and each descriptor table is probed before
        // it is used.
        if (cacheType.isMarkush()) {
            {
                // Create Markush descriptor table names, and check if they
                // exist
                int descLength = this.markushDescriptorNames.length;

                markushDescriptorTables = new String[descLength];

                for (int descIndex = 0; descIndex < descLength; ++descIndex) {
                    markushDescriptorTables[descIndex] =
                            MDTableHandler.getMDTableName(
                                tableName,
                                this.markushDescriptorNames[descIndex]);

                    // Check if the Markush descriptor table really exists
                    Statement stmt = null;
                    try {
                        stmt = con.createStatement();
                        // WHERE 1 = 0 returns no rows, so this only checks that the table exists
                        // and can be queried.
                        stmt.execute("SELECT * FROM " + markushDescriptorTables[descIndex] + " WHERE 1 = 0");
                    } catch (Exception e) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, e.getMessage());
                        }
                        // One missing table disables descriptor screening altogether: both arrays
                        // are emptied and descLength becomes 0, so the loop stops after this
                        // iteration.
                        markushDescriptorTables = new String[0];
                        markushDescriptorNames = new String[0];
                        descLength = 0;
                    } finally {
                        if (stmt != null) {
                            // Closed in finally on each iteration, so a failed probe does not
                            // leave its statement open.
                            stmt.close();
                        }
                    }
                }
            }
        } else {
            // Non-Markush tables get an empty table list, so createSqlStatement and
            // processResultSet add no descriptor columns for them.
            markushDescriptorTables = new String[0];
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "\nFake general tructure cache created.\n" +
                                    "** Cache ID: " + cacheID + "\n" +
                                    "** Table name: " + tableName + "\n" +
                                    "** Logtable name: " + logTableName + "\n" +
                                    "** Cache hash key: " + cacheHashKey + "\n" +
                                    "** FP columns: " + fpColumnCount);
        }
    }

    /**
     * Builds the same row query as createSqlStatement plus a cd_id = ? condition. The screening
     * loops prepare it once and bind each candidate's ID as parameter 1.
     */
    private PreparedStatement createPreparedStatement() throws SQLException {
        SqlSelectStatement originalStatement = createSqlStatement();
        SqlTable mainTable = originalStatement.getMainTable();
        SqlSelectStatementBuilder sqlBuilder = SqlSelectStatementBuilder.copyOf(originalStatement);
        sqlBuilder.andWhere(SqlExpression.equalsToParam(mainTable.getField("cd_id")));
        SqlSelectStatement newStatement = sqlBuilder.build();
        String sql = newStatement.getString();

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER,
                       "\nSQL for cache " + tableName +
                       " loading in createResultSet(): " + "\n  " + sql);
        }
        return con.prepareStatement(sql);
    }

    /**
     * The ascending ORDER BY is required: positions in this list are the cache indices, and findID
     * relies on the sort for its binary search.
     */
    private String getAllIDSQLString() {
        StringBuffer sb = new StringBuffer("SELECT ");

        sb.append("a.");
        sb.append("cd_id");

        sb.append(" FROM ");
        sb.append(tableName);
        sb.append(" a");

        sb.append(" ORDER BY ");
        sb.append("a.");
        sb.append("cd_id");

        return sb.toString();
    }
    
    /**
     * Counts every row of the table, so it agrees in size with the ID list from getAllIDSQLString.
     */
    private String getRowcountSQLString() {
        StringBuffer sb = new StringBuffer("SELECT COUNT(*) FROM ");
        sb.append(tableName);
        return sb.toString();
    }
    
    /**
     * Same selection as createPreparedStatement, but the ID is written in as a literal; loadRecord
     * uses it for a single lookup.
     */
    protected String getSQLSelectionString(int id) {
        SqlSelectStatement originalStatement = createSqlStatement();
        SqlTable mainTable = originalStatement.getMainTable();
        SqlSelectStatementBuilder sqlBuilder = SqlSelectStatementBuilder.copyOf(originalStatement);
        sqlBuilder.andWhere(SqlExpression.equalsTo(mainTable.getField("cd_id"), id));
        return sqlBuilder.build().getString();
    }
    
    /**
     * Column order is cd_id, cd_fp1 to cd_fpN, the structure string and cd_flags, then for Markush
     * tables cd_markush and one md_data per descriptor table. processResultSet reads positions in
     * exactly this order, so both must change together.
     */
    @Override
    protected SqlSelectStatement createSqlStatement() {
        SqlTable mainTable = new SqlTable(tableName);
        SqlSelectStatementBuilder sqlBuilder = SqlSelectStatementBuilder.selectFrom(mainTable);

        sqlBuilder.selectField(mainTable.getField("cd_id"));

        for (int i = 0; i < this.fpColumnCount; ++i) {
            // Fingerprint columns are numbered from 1, so an fpColumnCount of 3 selects cd_fp1,
            // cd_fp2 and cd_fp3.
            String fingerprintFieldName = "cd_fp" + (i + 1);
            sqlBuilder.selectField(mainTable.getField(fingerprintFieldName));
        }

        sqlBuilder.selectField(mainTable.getField(getStructureFieldName()));
        sqlBuilder.selectField(mainTable.getField("cd_flags"));

        if (cacheType.isMarkush()) {
            sqlBuilder.selectField(mainTable.getField("cd_markush"));
            for (int i = 0; i < markushDescriptorTables.length; i++) {
                SqlTable descriptorTable = new SqlTable(markushDescriptorTables[i]);
                sqlBuilder.selectField(descriptorTable.getField("md_data"));
                // The left outer join keeps records that have no row in a descriptor table. Their
                // md_data comes back null, and putMarkushScreenedToQueue then does not use that
                // descriptor to reject them.
                sqlBuilder.leftOuterJoin(descriptorTable).onFields(mainTable.getField("cd_id"), descriptorTable.getField("cd_id"));
            }
        }
        return sqlBuilder.build();
    }


    /**
     * Only the failure map is cleared, since no records are kept.
     */
    protected void resetCache() {
        fails.clear();
    }


    protected void ensureCapacity(int newCapacity) {
        // do nothing, cache capacity not used
    }

    /**
     * @see beldetia.jchem.db.JChemCache#loadCache
     */
    public synchronized int loadCache(ConnectionHandler conh,
                                      boolean registerCache) throws SQLException {
        // Only the connection and database properties are refreshed. registerCache is not used,
        // and the return value is always 1.
        con = conh.getConnection();
        dbProp = new DatabaseProperties(conh, indexTable);
        // nothing is preloaded, records are read on demand
        return 1;
    }

    
    /**
     * @see beldetia.jchem.db.JChemCache#getFPColumnCount
     */
    public int getFPColumnCount() {
        // Markush tables report zero fingerprint columns, even though fpColumnCount is still used
        // when their rows are read.
        if (cacheType.isMarkush()) {
            return 0;
        } else {
            return fpColumnCount;
        }
    }


    /**
     * @see beldetia.jchem.db.JChemCache#getID
     */
    public final int getID(int index) {
        // Reads all IDs from the table on each call. The index is a position in the ascending
        // cd_id list, so index 0 is the smallest cd_id.
        return this.getAllIdsAsIntArray()[index];
    }


    /**
     * Normalises the candidates into parallel ids and indices vectors, then picks a screening path
     * from the cache type and the search options.
     */
    public final void putScreenedToQueue(int[] fp, int[] fp_noRing, Molecule query,
            JChemSearchOptions searchOptions, boolean forFullSearch,
            IntVector candidatesVector, boolean candidatesContainIndices,
            IntVector hitsForZeroMatchCount,
            ScreenedQueueHandler sqh) throws DatabaseSearchException {

        IntVector indices;
        IntVector ids;

        // The indices are kept as given and a clone is converted, because convertIndicesToID
        // overwrites the vector it receives.
        if (candidatesContainIndices) {
            indices = candidatesVector;
            ids = convertIndicesToID(indices.cloneIntVector());
        } else {
            // Candidate IDs absent from the table are dropped. For example, with table IDs [3, 5,
            // 7] and candidates [7, 4], ids becomes [7] and indices becomes [2].
            ids = new IntVector();
            indices = new IntVector();
            int[] cd_id = this.getAllIdsAsIntArray();
            for (int i = 0; i < candidatesVector.size(); ++i) {
                int index = findID(candidatesVector.get(i), cd_id);
                if (index != -1) {
                    ids.addElement(candidatesVector.get(i));
                    indices.addElement(index);
                }
            }
        }

        if (!cacheType.isMarkush()) {
            // Superstructure search flips the direction of the bit subset test in the structure
            // and reaction screening loops.
            putScreenedToQueueStructure(fp, fp_noRing, indices, ids,
                                        searchOptions.getSearchType() == SearchConstants.SUPERSTRUCTURE, // forSuperstructure 
                                        forFullSearch,
                                        hitsForZeroMatchCount,
                                        sqh);
        } else {
            if (!searchOptions.isMarkushScreeningEnabled()) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Markush screening disabled");
                }
                // With Markush screening turned off, every candidate is queued without any check.
                sqh.put(ids, indices, false);
            } else {
                putMarkushScreenedToQueue(query, searchOptions, indices, ids,
                                          hitsForZeroMatchCount, sqh);
            }
        }
    }
    
    /**
     * Not supported here, because putScreenedToQueue does the screening itself.
     */
    protected final void putScreenedToQueue0(int[] fp, int[] fp_noRing,
               Molecule query, JChemSearchOptions searchOptions,
               boolean forFullSearch, IntVector candidates,
               boolean isIndices,
               ScreenedQueueHandler sqh,
               IntVector hitsForZeroMatchCount) throws DatabaseSearchException {
     // not used here
        throw new UnsupportedOperationException();
    }


    /**
     * Each candidate's row is fetched by ID and its fingerprint ints are compared with the query's
     * column by column, stopping at the first mismatch; reaction tables are passed on to their own
     * routine.
     */
    private final void putScreenedToQueueStructure(int[] fp, int[] fp_noRing,
            IntVector indices, IntVector ids,
            boolean forSuperstructure,
            boolean forFullSearch,
            IntVector hitsForZeroMatchCount,
            ScreenedQueueHandler sqh) throws DatabaseSearchException {
        if (cacheType.isReaction()) {
            putScreenedReactionToQueue(fp, fp_noRing, indices, ids, 
                                       forSuperstructure, forFullSearch, 
                                       hitsForZeroMatchCount, sqh);
            return;
        }
        // Non-matching IDs are collected only when the caller passes a vector for them.
        boolean notScreenedIsNeeded = (hitsForZeroMatchCount != null);

        try {
            PreparedStatement pstmt = createPreparedStatement();
          
            try {
                int id = -1, index = -1;
                int x;


                for (int i = 0, size = indices.size(); i < size; ++i) {

                    index = indices.get(i);
                    id = ids.get(i);

                    // Entries marked -1 are skipped; they are neither queued nor collected.
                    if (id == -1 || index == -1) {
                        continue;
                    }

                    pstmt.setInt(1, id);
                    ResultSet rs = pstmt.executeQuery();

                    try {
                        // An ID with no row is neither queued nor collected as a non-match.
                        if (rs.next()) {
                            processResultSet(rs);

                            boolean match = true;

                            int dataIndex = 0;

                            int[] dataFp = data_intFP;

                            int query;

                            for (x = 0; x < fpColumnCount && match; ++x) {

                                // The per-record flag picks the query fingerprint to compare:
                                // records stored without ring information are compared against
                                // fp_noRing.
                                if (data_flags.isNoRingInfoInFp()) {
                                    query = fp_noRing[x];
                                } else {
                                    query = fp[x];
                                }

                                // Full search needs equal ints, except for records without ring
                                // info, which use the subset tests instead. For query 0101 and
                                // target 0111, substructure mode checks (0111 & 0101) == 0101 and
                                // matches, superstructure mode checks (0111 & 0101) == 0111 and
                                // fails, and full search fails.
                                if (forFullSearch && !(data_flags.isNoRingInfoInFp())) { 
                                    // search type changed to full search, equality is required
                                    match = (query == dataFp[dataIndex]);
                                } else if (forSuperstructure) {
                                    match = ((dataFp[dataIndex] & query) == dataFp[dataIndex]);
                                } else {
                                    match = ((dataFp[dataIndex] & query) == query);
                                }

                                ++dataIndex;
                            }

                            if (!match && notScreenedIsNeeded) {
                                hitsForZeroMatchCount.addElement(id);
                            }
                            if (match) {
                                sqh.put(id, index, false); // false for markush
                            }
                        }
                    } finally {
                        rs.close();
                    }
                }
            } finally {
                pstmt.close();
            }
        } catch (SQLException e) {
            throw new DatabaseSearchException(e);
        }

        // The flush runs only after every candidate has been processed; an SQLException skips it
        // and comes out as a DatabaseSearchException.
        sqh.flush();
    }

    /**
     * Screens the fingerprints for reaction tables.
     * 
     * Compares the query fingerprint to cached ones of the given candidates.
     * Writes the structures that match to the queue.
     * Writes the structures that do not match as well to hitsForZeroMatchCount
     * (they will be omitted in (dis)similarity search).
     */
    private final void putScreenedReactionToQueue(
            int[] fp, int[] fp_noRing, IntVector indices, IntVector ids,
            boolean forSuperstructure,
            boolean forFullSearch,
            IntVector hitsForZeroMatchCount,
            ScreenedQueueHandler sqh) throws DatabaseSearchException {

        // Same flow as the structure path, but each target fingerprint is rebuilt before it is
        // compared.
        boolean notScreenedIsNeeded = (hitsForZeroMatchCount != null);
        
        try {
            PreparedStatement pstmt = createPreparedStatement();

            try {
                int id = -1, index = -1;

                for (int i = 0, size = indices.size(); i < size; ++i) {

                    index = indices.get(i);
                    id = ids.get(i);

                    if (id == -1 || index == -1) {
                        continue;
                    }
                    pstmt.setInt(1, id);
                    ResultSet rs = pstmt.executeQuery();
                    try {
                        if (rs.next()) {
                            processResultSet(rs);

                            int[] d = data_intFP;
                            int p = 0;
                            int totalCols = fpColumnCount;

                            // The stored columns are split: the first cfpColumnCount ints are
                            // turned into the chemical hashed fingerprint, and the structural key
                            // ints after them are appended unchanged.
                            int[] t_fp = new int[fpColumnCount];
                            System.arraycopy(d, p, t_fp, 0, fpColumnCount);
                            int[] r_fp = ReactionFingerprint.getChemicalHashedFingerprint(t_fp, cfpColumnCount);

                            int structuralKeyColumns = fpColumnCount - cfpColumnCount;
                            // The compared width can differ from fpColumnCount. For example, with
                            // 18 columns, a cfpColumnCount of 16 and a 10-int r_fp, totalCols is
                            // 10 + 2 = 12, and the query arrays are indexed up to that width.
                            totalCols = r_fp.length + structuralKeyColumns;
                            int fp_new[] = new int[totalCols];
                            System.arraycopy(r_fp, 0, fp_new, 0, r_fp.length);
                            System.arraycopy(t_fp, cfpColumnCount, fp_new, r_fp.length, structuralKeyColumns);

                            t_fp = fp_new;

                            boolean match = true;
                            // Uses the same three tests as the structure path, applied to the
                            // rebuilt target ints.
                            for (int x = 0; x < totalCols && match; ++x) {                            
                                int query;
                                int target = t_fp[x];
                                if (data_flags.isNoRingInfoInFp()) {
                                    query = fp_noRing[x];
                                } else {
                                    query = fp[x];
                                }

                                if (forFullSearch && !(data_flags.isNoRingInfoInFp())) {
                                    // search type changed to full search, equality is required
                                    match = (query == target);
                                } else if (forSuperstructure) {
                                    match = ((target & query) == target);

                                } else {
                                    match = ((target & query) == query);
                                }

                            }
                            if (!match && notScreenedIsNeeded) {
                                hitsForZeroMatchCount.addElement(id);
                            }
                            if (match) {
                                sqh.put(id, index, false); // false for markush
                            }
                        } // end of if
                    } finally {
                        rs.close();
                    }
                } // end of for
            } finally {
                pstmt.close();
            }

        } catch (SQLException e) {
            throw new DatabaseSearchException(e);
        }

        sqh.flush();
    }

    
    /**
     * Builds one query descriptor and one reusable target descriptor per descriptor name. A record
     * is accepted only if every descriptor that has stored data accepts it.
     */
    private final void putMarkushScreenedToQueue(Molecule query,
                                                 JChemSearchOptions searchOptions,
                                                 IntVector indices,
                                                 IntVector ids,
                                                 IntVector hitsForZeroMatchCount,
                                                 ScreenedQueueHandler sqh) throws DatabaseSearchException {
        int descLength = markushDescriptorNames.length;
        MarkushDescriptor[] queryDesc =
                new MarkushDescriptor[descLength];

        // generate query descriptors
        for (int descIndex = 0; descIndex < descLength; ++descIndex) {
            try {
                queryDesc[descIndex] =
                        createMarkushDescriptor(markushDescriptorNames[descIndex]);
                MarkushScreenOptions screenOptions =
                        new DefaultMarkushScreenOptions(searchOptions);
                // Query descriptors are generated under screen options derived from the search
                // options.
                queryDesc[descIndex].generateQueryDescriptor(query, screenOptions);
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Error in first phase of Markush screening: " +
                                  e.getMessage());
                    logger.severe(
                            "Cache screening accepts all candidates ...");
                }
                // On failure every candidate is queued before the exception is thrown, so the
                // handler has already received the full candidate set.
                sqh.put(ids, indices, false);
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Markush screening finished");
                }
                throw new DatabaseSearchException(e);
            }
        }

        // create target descriptors
        MarkushDescriptor[] targetDescriptors =
                new MarkushDescriptor[descLength];

        // Target descriptors are created once and then refilled for each record through fromData.
        for (int targetDescIndex = 0; targetDescIndex < descLength;
                    ++targetDescIndex) {
            try {
                targetDescriptors[targetDescIndex] =
                        createMarkushDescriptor(markushDescriptorNames[
                                targetDescIndex]);
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Error while creating " +
                                  markushDescriptorNames[
                                          targetDescIndex] +
                                  "markush descriptor for target: " +
                                  e.getMessage());
                    logger.severe(
                            "Cache screening accepts all candidates ...");
                }
                sqh.put(ids, indices, false);
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Markush screening finished");
                }
                throw new DatabaseSearchException(e);
            }
        }
 
        boolean notScreenedIsNeeded = (hitsForZeroMatchCount != null);
        // try to match the target descriptors from the db against the query
        try {
            PreparedStatement pstmt = createPreparedStatement();

            try {
                int id = -1, index = -1;

                for (int i = 0, size = indices.size(); i < size; ++i) {
                    index = indices.get(i);
                    id = ids.get(i);

                    if (id == -1 || index == -1) {
                        continue;
                    }
                    
                    pstmt.setInt(1, id);
                    ResultSet rs = pstmt.executeQuery();
                    try {
                        if (rs.next()) {
                            processResultSet(rs);
                            // perform markush check
                            boolean match = true;
                            for (int matchDescIndex = 0;
                                            matchDescIndex < descLength
                                                    && match;
                                        ++matchDescIndex) {
                                // Null data means there is no descriptor row for this record, so
                                // that descriptor cannot reject it. With no descriptor tables at
                                // all, every fetched record matches.
                                if (data_markushDescriptorData[
                                            matchDescIndex] != null) {
                                    targetDescriptors[
                                            matchDescIndex].fromData(
                                            data_markushDescriptorData[
                                                    matchDescIndex]);
                                    match =
                                            queryDesc[
                                                    matchDescIndex].acceptTarget(
                                                    targetDescriptors[
                                                            matchDescIndex]);
                                }
                            }
                            if (!match) {
                                if (notScreenedIsNeeded) {
                                    hitsForZeroMatchCount.addElement(id);
                                }
                            } else {
                                sqh.put(id, index, false);
                            }
                        }
                    } finally {
                        rs.close();
                    }
                }
            } finally {
                pstmt.close();
            }
        } catch (SQLException e) {
            throw new DatabaseSearchException(e);
        }
        // Flushed only when the loop completes without an SQLException.
        sqh.flush();
    }

    /*  
    * For markush tables the enumeration part is screened before
    * the actual enumeration.
     * @param fpNoRing the fingerprint of the query structure contains no ring info
    * @param candidates the candidate IDs that should be checked
    * @param isIndices true if <code>candidates</code> contain indices;
    *                  false otherwise.
    * @return IntVector containing the IDs of hits.
    */
    public IntVector getBeforeEnumScreened(int[] fp, int[] fpNoRing, byte[] queryDescr,
                            JChemSearchOptions searchOptions,
                            IntVector candidates,
                            boolean isIndices,
                            IntVector nonHits) {
        // No screening happens before enumeration: a copy of all candidates is returned and
        // nonHits is left untouched.
        return candidates.cloneIntVector();
    }
    
    /**
     * The Type property picks the MolecularDescriptor implementation, and the Settings property
     * configures it; both are read from the Markush descriptor table properties.
     */
    private final MarkushDescriptor createMarkushDescriptor(String descName)
        throws SQLException {
        String type = dbProp.getMDTableProperty(tableName, descName, "Type");
        String settings =
                dbProp.getMDTableProperty(tableName, descName, "Settings");
        assert (type != null);
        MarkushDescriptor desc =
                (MarkushDescriptor)MolecularDescriptor.newInstance(type);
        desc.setParameters(settings);
        return desc;
    }
    
    /**
     * Fills the data_ fields with the record at the given index: the index becomes a cd_id through
     * the sorted ID list, then one query with a literal ID is run.
     */
    private final void loadRecord(int index) throws SQLException {
        int id = getID(index);
        
        String sql = getSQLSelectionString(id);
        
        Statement stmt = con.createStatement();

        try {
            ResultSet rs = stmt.executeQuery(sql);
        
            try {
                if (rs.next()) {
                    processResultSet(rs);
                }
            } finally {
                rs.close();
            }
            
        } finally {
            stmt.close();
        }
    }

    /**
     * Returns a similarity descriptor referred by index.
     */
    public final void getSimilarityDescriptor(int index, int[] fp) {
        try {
            loadRecord(index);
            // Copies fpColumnCount ints, so fp needs at least that many entries. On SQLException
            // the trace is printed and fp is left unchanged.
            for (int x = 0; x < fpColumnCount; ++x) {
                fp[x] = data_intFP[x];
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a similarity descriptor referred by index.
     */
    public final void getSimilarityDescritporInBytes(int index, byte[] fp) {
        try {
            loadRecord(index);
            int[] dataFp = data_intFP;

            int dataIndex = 0;
            int byteIndex = 0;
            int value;

            // Each int is written big-endian as four bytes, so fp needs 4 * fpColumnCount bytes.
            // For example, 0x01020304 becomes 1, 2, 3, 4.
            for (int x = 0; x < fpColumnCount; ++x) {
                value = dataFp[dataIndex];
                fp[byteIndex++] = (byte)((value >>> 24) & 0xff);
                fp[byteIndex++] = (byte)((value >>> 16) & 0xff);
                fp[byteIndex++] = (byte)((value >>> 8) & 0xff);
                fp[byteIndex++] = (byte)(value & 0xff);
                ++dataIndex;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Query tables store SMARTS, and every other type stores SMILES.
     */
    private String getStructureFieldName() {
        if (cacheType.isQuery()) {
            return "cd_smarts";
        }
        else {
            return "cd_smiles";
        }
    }

    /**
     * Returns the structure string referred by index.
     */
    public final byte[] getStructureStringInBytes(int index) {
        try {
            loadRecord(index);
            // Markush tables return the raw cd_markush bytes. Other types return the ASCII bytes
            // of the structure string, or null when it is missing, when encoding fails (recorded
            // in fails), or when the lookup fails.
            if (cacheType.isMarkush()) {
                return data_markushData;
            } else {
                byte[] bytes = null;
                if (data_structure != null) {
                    try {
                        bytes = data_structure.getBytes("ASCII");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        fails.put(data_cd_id, e);
                    }
                }
                return bytes;
            }
        }
        catch (SQLException sex) {
            sex.printStackTrace();
        }
        return null;
    }

    public final String getStructureString(int index) {
        // Markush tables have no text structure here and yield an empty string, as do failed
        // lookups.
        if (cacheType.isMarkush()) {
            return "";
        } else {
            try {
                loadRecord(index);
                return data_structure;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return "";
        }
    }


    /**
     * Returns the number of structures in the cache.
     */
    public int getStructureCount() { 
        // Counts rows on each call; on SQLException it prints the trace and reports 0.
        String sql = getRowcountSQLString();
        int rowCount = 0;
        try {
            Statement stmt = con.createStatement();            
            try {
                ResultSet rs = stmt.executeQuery(sql);
                try {
                    if (rs.next()) {
                        rowCount = rs.getInt(1);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();               
        }
        return rowCount;
    }
    
    /**
     * @return all of the cd_ids in ascending order
     */
    public IntVector getAllIDs() { 
        // If the query fails, an IllegalStateException is thrown.
        String sql = getAllIDSQLString();
        IntVector result = new IntVector();

        try {
            Statement stmt = con.createStatement();            
            try {
                ResultSet rs = stmt.executeQuery(sql);                
                try {
                    while (rs.next()) {                           
                        result.addElement(rs.getInt(1));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            // Failure here is not swallowed, unlike the other readers, so every caller that maps
            // between indices and IDs gets an unchecked exception.
            throw new IllegalStateException(e);
        }

        return result;
    }
    
    /**
     * Returns all of the cd_ids in ascending order as and int array
     * @return an int array containing all the cd_ids of the table.
     */
    private int[]  getAllIdsAsIntArray() {
        // Each call runs the full ID query again.
        IntVector cdIds      = this.getAllIDs();
        return cdIds.toArray();
    }


    /**
     * Returns the handler of the negative cache.
     */
    public ScreenHandler getScreenHandler() {
        return null; // this cache does not have negative cache
    }

    /**
     * Returns all of the indices in the order of cd_id
     */
    public IntVector getAllIndices() {
        // Indices are simply 0 to rowCount - 1, matching positions in the ascending list that
        // getAllIDs returns.
        int rowCount = getStructureCount();
        IntVector result = new IntVector(rowCount);

        for (int i = 0; i < rowCount; ++i) {
            result.addElement(i);
        }

        return result;
    }


    /**
     * Converts an IntVector containing indices to IDs.
     * <code>list</code> will be modified!
     * @param list IntVector containing indices!
     * @return list containing the IDs.
     */
    public IntVector convertIndicesToID(IntVector list) {
        // Each index is replaced in place by the ID at that position. With table IDs [3, 5, 7],
        // the list [2, 0] becomes [7, 3].
        IntVector cdIds      = this.getAllIDs();
        for (int i = 0, size = list.size(); i < size; ++i) {
            list.set(i, cdIds.get(list.get(i)));
        }
        return list;
    }

    /**
     * Converts an IntVector containing cd_ids to indicies.
     * IDs not found in the table are dropped.
     * <code>list</code> will be modified!
     * @param list IntVector containing cd_ids!
     * @return list containing the indices.
     */
    public IntVector convertIDsToIndices(IntVector list) {

        // j is the write position: found IDs are packed to the front as indices and setSize trims
        // the rest. With table IDs [3, 5, 7], the list [7, 99, 3] becomes [2, 0].
        int j = 0;
        int index = -1;
        int[] cd_id = this.getAllIdsAsIntArray();

        for (int i = 0; i < list.size(); ++i) {
            index = findID(list.get(i), cd_id);
            if (index != -1) {
                list.set(j, index);
                ++j;
            }
        }
        list.setSize(j);
        return list;
    }


    public int findID(int key) {
        int[] cd_id = this.getAllIdsAsIntArray();
        return findID(key,cd_id);
    }


    private int findID(int key, int[] cd_id) {
        // Arrays.binarySearch returns a negative insertion point for absent keys, and this maps it
        // to -1; the search holds only because cd_id is sorted ascending.
        int pos = Arrays.binarySearch(cd_id, 0, cd_id.length, key);
        return (pos >= 0) ? pos : -1;
    }


    /**
     * Reports 0, since no records are held in memory.
     */
    public long getSize() {
        return 0;
    }


    /**
     * Reads the current row into the data_ fields in the column order built by createSqlStatement.
     * Any exception is recorded in fails under the cd_id if the ID was already read, and the
     * method returns true either way.
     */
    protected boolean processResultSet(ResultSet rs) {
        int columnIndex = 1;
        // Reset first, so a failure before the ID is read is not recorded under the previous
        // record's ID.
        this.data_cd_id = -1;

        try {
            this.data_cd_id = rs.getInt(columnIndex++);
            for (int i = 0; i < this.fpColumnCount; ++i) {
                this.data_intFP[i] = rs.getInt(columnIndex++);
            }
            this.data_structure = rs.getString(columnIndex++);
            this.data_flags = StructureFlags.fromString(rs.getString(columnIndex++));
            if (cacheType.isMarkush()) {
                this.data_markushData = DatabaseTools.readBytes(rs, columnIndex++);
            }

            // Descriptor data is reallocated for each row with one slot per descriptor table; for
            // non-Markush tables it is an empty array.
            this.data_markushDescriptorData =
                    new byte[this.markushDescriptorTables.length][];

            for (int i = 0; i < this.markushDescriptorTables.length; ++i) {
                this.data_markushDescriptorData[i] = rs.getBytes(columnIndex++);
            }
        } catch (Exception e) {
            if (this.data_cd_id != -1) {
                fails.put(this.data_cd_id, e);
            }
        }
        return true;
    }

}
