/*
 * Creates a chemical-structure index over one column of a base table: executePayLoad first
 * prepares the property table, cache ids, the index table with its update log table and sequence,
 * then fills the index concurrently, completes it and commits. A shared AtomicInteger hands out
 * cd_id values to the struct handlers or the queue processor. After the build, a table sequence is
 * created starting one past the last issued id. Progress reporting reads the same counter, and
 * calcTotalWork counts rows of the same SELECT the build reads.
 */
package beldetia.jchem.cartridge.servlets.indexing.operations;

import beldetia.jchem.cartridge.ColumnDescriptor;
import beldetia.jchem.cartridge.IndexTableStruct;
import beldetia.jchem.cartridge.Indexing;
import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.dbsession.ClientSideSession;
import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.rmi.impl.RmiTunnelImpl;
import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.servlets.indexing.CacheIdManagement;
import beldetia.jchem.cartridge.servlets.indexing.CtColDefList;
import beldetia.jchem.cartridge.servlets.indexing.structhandlers.CalculateInsertHandler;
import beldetia.jchem.cartridge.servlets.indexing.structhandlers.CalculateOnlyHandler;
import beldetia.jchem.cartridge.servlets.indexing.structhandlers.ExtFpColumnHandler;
import beldetia.jchem.cartridge.servlets.indexing.structhandlers.IndexDataQueueProcessor;
import beldetia.jchem.cartridge.servlets.indexing.structhandlers.StructHandler;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.FetchIndexStats;
import beldetia.jchem.cartridge.tunnel.index.CreateMolDescInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexCreateInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.DbJccSupport;
import beldetia.jchem.db.StructureTableOptionsCartridge;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.db.TableStatistics;
import beldetia.jchem.db.UpdateHandler;
import beldetia.sss.screen.StrucFPConfig;
import beldetia.util.ConnectionHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JCartIndexCreate extends JCartIndexBaseAsync {

    public static final boolean IDXTBL_XTENDS_IDXNAME = true;
    private static final Logger logger = Logger.getLogger(JCartIndexCreate.class.getName());
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Assigned in buildIndexConcurrently before build runs; the anonymous builder's
     * createStructIndexer reads it, so it must be set before any handler is created.
     */
    private IndexDataQueueProcessor rdqProcessor;
    /**
     * Holds the last cd_id handed out; it is set to getStartIndexId() - 1, so the first
     * incrementAndGet yields the start id.
     */
    private AtomicInteger cdIdCounter;
    /**
     * Stays true until recreateSequence; getSofar uses it to undo the extra increment made when
     * the sequence is created.
     */
    private boolean beforeRecreation;

    public JCartIndexCreate(IndexingInfo ii) throws IOException {
        super(ii);
        cdIdCounter = new AtomicInteger();
        beforeRecreation = true;
    }

    @Override
    protected void executePayLoad() throws Exception {
        // initIndex must run first because it stores the index table name in ii, which
        // recreateSequence and the handlers rely on. Autocommit is off from then on, hence the
        // explicit commit below.
        initIndex(dbSession, ch);
        buildIndex(ch);
        Indexing.completeIndexTable(metaData, (IndexCreateInfo) ii);
        ch.getConnection().commit();
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Indexing completed, returning...");
        }
    }

    private String createInitIndexTable(DbSession dbSession) throws Exception {
        IndexCreateInfo indexCreateInfo = (IndexCreateInfo) ii;
        String idxSchema = ii.getIndexSchemaName();
        String idxName = ii.getIndexName();
        String idxPartition = ii.getIndexPartition();
        String idxTblQName = generateIdxTableQName(dbSession, idxSchema, idxName, idxPartition);

        // Default fingerprint settings come from per-table-type arrays indexed by the numeric
        // table type.
        int tableType = RmiTunnelImpl.tableTypeStringToInt(ii.getTableType());
        int[] fp_props = indexCreateInfo.getFpProperties();
        int fp_bit = UpdateHandler.FP_DEFAULT_BITS_PER_PATTERN[tableType];
        int pat_length = UpdateHandler.FP_DEFAULT_PATTERN_LENGTH[tableType];
        int fp_size = UpdateHandler.FP_DEFAULT_LENGTH_IN_INTS[tableType];
        // fp_props[0] is a length in bits, turned into ints by integer division, and -1 in the
        // other slots keeps the default; e.g. {512, 2, 6} gives fp_size 16, fp_bit 2, pat_length
        // 6, while 500 bits would give 15 ints.
        if (fp_props != null) {
            fp_size = fp_props[0] / 32;
            if (fp_props[1] != -1) {
                fp_bit = fp_props[1];
            }

            if (fp_props[2] != -1) {
                pat_length = fp_props[2];
            }
        }
        ArrayList structFpConfigList = createStructFpConfigList(dbSession, indexCreateInfo.getStructFpConfig());
        // One column per 32 structural keys, rounded up: 33 structures need 2 columns, and an
        // empty list needs none.
        int structFpColCount = (int) Math.ceil((double) structFpConfigList.size() / 32);
        final StrucFPConfig strucFpConfig = new StrucFPConfig();
        strucFpConfig.setMolStrings(structFpConfigList, true);

        // E.g. 16 fingerprint ints plus 2 structural key columns produce columns cd_fp1 to
        // cd_fp18.
        int totalFpColCount = fp_size + structFpColCount;

        // Records the property table and index table names as master properties keyed by the
        // index's qualified name.
        String idxQName = metaData.getIdxQName(idxSchema, idxName, idxPartition);
        metaData.setMasterProperty(idxSchema, idxQName + ".JChemProperties", ii.getJcpropTableName());
        metaData.setMasterProperty(idxSchema, idxQName + ".idxTable", idxTblQName);

        StringBuffer stmt_buf = new StringBuffer();
        stmt_buf.append("CREATE TABLE ").
                append(idxTblQName).
                append("(cd_id NUMBER(10,0) NOT NULL UNIQUE,");
        stmt_buf.append("rid ROWID NOT NULL UNIQUE,");

        // Each misc column is written with a trailing comma, so the first fingerprint column below
        // is appended with no leading separator.
        ColumnDescriptor[] colDefs = IndexTableStruct.getMiscColumnDefs(tableType, ii.getStructureColumnType(), ii.isJchemTable());
        for (int i = 0; i < colDefs.length; i++) {
            ColumnDescriptor columnDescriptor = colDefs[i];
            stmt_buf.append(columnDescriptor.toString()).append(",");
        }

        for (int i = 0; i < totalFpColCount; i++) {
            // Commas go only between fingerprint columns; later column groups add their own
            // leading ", ".
            if (i > 0) {
                stmt_buf.append(",");
            }
            stmt_buf.append("cd_fp" + (i + 1) + " NUMBER(10,0) NOT NULL");
        }

        CtColDefList ctColDefList = new CtColDefList();
        // Both definition lists go into one CtColDefList, the first with the flag true and the
        // second false; each resulting column is appended with its name and type.
        ctColDefList.addDefListStrings(indexCreateInfo.getAutoCalcCtsWcn(), true);
        ctColDefList.addDefListStrings(indexCreateInfo.getAutoCalcCts(), false);

        CtColDefList.CtColDef[] ctColDefArray = ctColDefList.toArray();
        for (int i = 0; i < ctColDefArray.length; i++) {
            CtColDefList.CtColDef ctColDef = ctColDefArray[i];
            stmt_buf.append(", ").append(ctColDef.getColName()).append(" ").append(ctColDef.getColType());
        }

        // The composite primary key on (cd_id, rid) is named from the index table's base object
        // name plus _jcp.
        stmt_buf.append(", CONSTRAINT ");
        stmt_buf.append(JFunctions.oracleObjectBaseName(idxTblQName));
        stmt_buf.append("_jcp PRIMARY KEY ( cd_id, rid )");
        stmt_buf.append(")");

        if (indexCreateInfo.getTablespaceName() != null) {
            stmt_buf.append(" TABLESPACE ").append(indexCreateInfo.getTablespaceName());
        }

        if (indexCreateInfo.getStorageClose() != null) {
            stmt_buf.append(" STORAGE (").append(indexCreateInfo.getStorageClose() + ")");
        }
        metaData.execDDLStatement(stmt_buf.toString());

        // The creation options saved to the property table carry the possibly overridden
        // fingerprint sizes, not the table-type defaults.
        StructureTableOptionsCartridge options = new StructureTableOptionsCartridge();
        options.name = idxTblQName;
        options.tableType = tableType;
        options.standardizerConfig = indexCreateInfo.getStndzerConfig();
        options.absoluteStereo = indexCreateInfo.isAbsoluteStereo();
        options.tautomerDuplicateChecking = indexCreateInfo.isTautomerDuplicateFiltering();
        options.duplicateFiltering = ii.isDuplicateFiltering();
        options.tautomerSwitchOffAllProtections = ii.isSwitchOffAllProtectionsTdf();
        options.chemTermColsConfig = ctColDefList.toMap();
        options.structuralKeyConfig = strucFpConfig;
        options.fp_numberOfInts = fp_size;
        options.fp_numberOfOnes = fp_bit;
        options.fp_numberOfEdges = pat_length;
        options.structureColumnType = ii.getStructureColumnType();
        options.setDuplicateExclusive(ii.isUniqueLikeDuplicateFiltering());
        options.setHaltOnBadFormat(ii.getErrorHandlingMode());
        options.setIdxSubType(ii.getIndexSubType());
        // A separate ConnectionHandler wraps the session's connection so the options are written
        // to the property table named in ii.
        ConnectionHandler ch = new ConnectionHandler();
        ch.setPropertyTable(ii.getJcpropTableName());
        ch.setConnection(dbSession.getConnection());
        DbJccSupport.saveCreationProperties(ch, options);
        DatabaseProperties dbProp = new DatabaseProperties(ch, true);
        // The validity timestamp is keyed by the upper-cased qualified table name.
        TableInfo.resetTableValidityTimestamp(dbProp, idxTblQName.toUpperCase());
        createUpdateLogTable(idxTblQName, indexCreateInfo.getTablespaceName());
        Indexing.createUpdateLogSequence(metaData, idxTblQName);
        ch.getConnection().commit();


        return idxTblQName;
    }

    /**
     * Builds schema.index[_partition]_JCX; e.g. schema S, index IDX and partition P1 give
     * S.IDX_P1_JCX, and with no partition S.IDX_JCX.
     */
    private String generateIdxTableQName(DbSession dbSession, String idxSchema, String idxName, String idxPartition) throws Exception {
        int indexNo = -1;

        String idxTblQName = idxSchema + "." + idxName;
        if (idxPartition != null) {
            idxTblQName += "_" + idxPartition;
        }

        idxTblQName += "_JCX";

        return idxTblQName;
    }

    private String initIndex(DbSession dbSession, ConnectionHandler ch) throws Exception {
        Connection conn = ch.getConnection();
        conn.setAutoCommit(false);

        // The property table is created only when missing, so an existing one is reused.
        if (!metaData.tableExists(ii.getJcpropTableName())) {
            DatabaseProperties.createPropertyTable(ch);
        }

        //Create cachedIds for JCB
        CacheIdManagement cim = new CacheIdManagement();
        cim.registerCacheIdsForJcb(ch, dbSession.getJccOwner(), ii.getJcpropTableName());

        // The index table is committed and its name stored in ii before the build, since later
        // steps read it from ii.
        String idxTblQName = createInitIndexTable(dbSession);
        conn.commit();
        ii.setIndexTableQName(idxTblQName);

        // Creating mol descriptor table
        if (RmiTunnelImpl.tableTypeStringToInt(ii.getTableType()) == 3) {
            MdDescManager.createDefaultMdTableStructure(new CreateMolDescInfo(JCartIndexDescriptor.get(dbSession,
                    ii), ii.getSessionInfo(), ii.getUserAssignedId(), ii.getThreadCount(), 1,
                    "MSCR", ii.getErrorHandlingMode(), ii.getErrorTableName()));
        }

        return idxTblQName;
    }

    protected void buildIndex(ConnectionHandler ch) throws Exception {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("BEGIN");
        }

        // SQL tracing stays on for both the build and sequence creation and is switched off in the
        // finally block even if either fails.
        JccConnectionManager.setSqlTrace(ch.getConnection(), true);

        try {
            buildIndexConcurrently(ch);
            // The sequence is created only after the build, so its start value follows the highest
            // cd_id actually assigned.
            recreateSequence();
        } finally {
            JccConnectionManager.setSqlTrace(ch.getConnection(), false);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.finer("END");
        }
    }

    private void buildIndexConcurrently(final ConnectionHandler ch) throws Exception {
        // With the default start id 1 the counter begins at 0.
        cdIdCounter.set(getStartIndexId() - 1);

        ConcurrentIndexBuilder ciBuilder = new ConcurrentIndexBuilder(ii.getSessionInfo().getUserName(),
                ii.getThreadCount(), ii.getErrorHandlingMode()) {

            @Override
            protected StructHandler createStructIndexer() throws Exception {
                StructHandler structHandler = null;

                // Fingerprint-subtype indexes use a handler that shares the counter; otherwise,
                // without an index data queue, each handler calculates and inserts rows, drawing
                // ids from the counter, and with a queue it only calculates and feeds the queue,
                // whose processor owns the counter.
                if (JCartIndexCreate.this.ii.getIndexSubType() == Indexing.IDX_SUBTYPE_FINGERPRINT) {
                    structHandler = new ExtFpColumnHandler(JCartIndexCreate.this.ii, cdIdCounter);
                } else {
                    if (rdqProcessor.getIndexDataQueue() == null) {
                        structHandler = new CalculateInsertHandler(JCartIndexCreate.this.ii, cdIdCounter);
                    } else {
                        structHandler = new CalculateOnlyHandler(JCartIndexCreate.this.ii, rdqProcessor.getIndexDataQueue());
                    }
                }

                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("Returning " + structHandler.getClass().getName());
                }

                return structHandler;
            }
        };

        // The processor is passed to build only when it has a queue, matching the handler choice
        // above.
        rdqProcessor = new IndexDataQueueProcessor(ii, cdIdCounter);
        ciBuilder.build(ch, getSqlForStructures(),
                rdqProcessor.getIndexDataQueue() == null ? null : rdqProcessor, ii);
    }

    /**
     * Runs the configured query and returns one string per row; a null or empty statement returns
     * an empty list without querying.
     */
    private ArrayList createStructFpConfigList(DbSession dbSession, String structFpConfig)
            throws Exception {
        ArrayList list = new ArrayList();
        if (structFpConfig == null || structFpConfig.length() == 0) {
            return list;
        }

        PreparedStatement ps = null;
        ResultSet rset = null;
        ps = dbSession.prepareStatement(structFpConfig);
        try {
            rset = ps.executeQuery();
            ResultSetMetaData metaData = rset.getMetaData();
            String errMsg = "Bad structural fingerprint configuration statement: ";

            // The query must yield exactly one column; any other count, or any NULL row value,
            // aborts with IllegalArgumentException, and the statement and result set are closed in
            // the finally block either way.
            if (metaData.getColumnCount() != 1) {
                errMsg += " must return exactly one column -- containing a structure";
                throw new IllegalArgumentException(errMsg);
            }

            while (rset.next()) {
                byte[] bytes = JFunctions.readBytes(rset, 1);
                if (bytes == null) {
                    errMsg += "structure should be of dataype char, varchar,varchar2, lob or long and should not be NULL";
                    throw new IllegalArgumentException(errMsg);
                }

                // The bytes are decoded with the platform default charset.
                list.add(new String(bytes));
            }

        } finally {
            dbSession.close(rset, ps);
        }

        return list;
    }

    /**
     * Formats statistics for the requested index table on a pooled connection that is returned in
     * the finally block; the TableStatistics flag is the negation of isJchemTable.
     */
    public static String getIndexStatistics(FetchIndexStats statsRequest) throws Exception {
        TableStatistics tblStats = new TableStatistics(!statsRequest.isJchemTable());
        ConnectionHandler ch = JccConnectionManager.getInstance().getConnectionHandler(statsRequest);
        try {
            String tableName = statsRequest.getIndexTableQName();
            return tblStats.getPrintableStats(ch, tableName);
        } finally {
            JccConnectionManager.getInstance().close(ch);
        }
    }

    /**
     * Setting beforeRecreation first lets getSofar compensate for the increment below; e.g. after
     * 100 rows with start id 1 the counter is 100, the sequence starts at 101 and the counter
     * becomes 101.
     */
    protected void recreateSequence() throws Exception {
        beforeRecreation = false;
        metaData.execDDLStatement("CREATE SEQUENCE " + ii.getIndexTableQName()
                + "_SQ INCREMENT BY 1 START WITH " + cdIdCounter.incrementAndGet());
    }

    /**
     *
     * @return the sql query which will return with a rowid and structure
     */
    protected String getSqlForStructures() {
        // Selects rowid plus the indexed column from the base table, restricted to one partition
        // when ii names one.
        String sql = "SELECT rowid, " + ii.getIndexedColumn() + " FROM " + ii.getBaseSchemaName() + "." + ii.getBaseTableName();
        String tablePartition = ii.getTablePartition();
        if (tablePartition != null) {
            sql += " PARTITION (" + tablePartition + ")";
        }

        return sql;
    }

    protected void createUpdateLogTable(String idxTableQName, String tablespaceName) throws Exception {
        // The log table has update_id as primary key, update_info as varchar2(120) and cache_id as
        // varchar2(32), placed in the given tablespace when one is supplied.
        String sql = new StringBuilder().
                append("CREATE TABLE ").
                append(Indexing.generateUpdateLogTableName(idxTableQName)).
                append(" (update_id number(10) primary key, update_info varchar2(").
                append(120).
                append("), ").
                append("cache_id").
                append(" varchar2(").
                append(32).
                append("))").toString();
        if (tablespaceName != null) {
            sql += " TABLESPACE " + tablespaceName;
        }
        metaData.execDDLStatement(sql);
    }

    @Override
    public int calcTotalWork() throws Exception {
        int totalwork = 0;
        ConnectionHandler ch = JccConnectionManager.getInstance().getConnectionHandler(ii);
        try {
            dbSession = new ClientSideSession(ch.getConnection());
            String sql = "SELECT COUNT(*) FROM (" + getSqlForStructures() + ")";
            PreparedStatement psTotalwork = dbSession.getConnection().prepareStatement(sql);
            ResultSet rsTotalwork = null;
            try {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(sql);
                }
                rsTotalwork = psTotalwork.executeQuery();
                // COUNT(*) without grouping returns exactly one row, so next() is not checked.
                rsTotalwork.next();
                totalwork = rsTotalwork.getInt(1);
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("Totalwork result: " + totalwork);
                }
                rsTotalwork.close();
            } finally {
                dbSession.close(rsTotalwork, psTotalwork);
            }
        } finally {
            JccConnectionManager.getInstance().close(ch);
        }
        return totalwork;

    }

    /**
     * First cd_id to assign; getCounter and buildIndexConcurrently both derive from it.
     */
    protected int getStartIndexId() {
        return 1;
    }

    @Override
    public int getSofar() {
        if (beforeRecreation) {
            return getCounter();
        } else {
            return getCounter() - 1;
        }
    }

    @Override
    public String getOpName() {
        return "Creating index " + ii.getIndexName();
    }

    /**
     * Number of ids issued since the start id; e.g. with start id 1, counter 0 gives 0 and counter
     * 100 gives 100.
     */
    protected final int getCounter() {
        return cdIdCounter.get() - getStartIndexId() + 1;
    }
}
