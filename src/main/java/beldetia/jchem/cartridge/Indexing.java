/*
 * Turns the SQL-level index callbacks (create, drop, truncate, alter, rebuild, statistics) into
 * requests to a remote index server fetched by name from RmiDirectory, after parsing each
 * comma-separated name=value parameter string with CxOptions and checking it against a
 * per-operation whitelist. Index metadata is kept in a per-schema master table and in a property
 * table; dropping an index clears both, and dropping the last one also removes the master table,
 * its sequence and a jc_idx_udop table. When the target table reports isJChemTable, creation only
 * records metadata and most options are rejected. In asynchronous mode the caller polls server
 * progress through a LongOp adapter and then disposes the task on the server.
 */
package beldetia.jchem.cartridge;

import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.dbsession.DbSessionBase;
import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.oresident.AdminSp;
import beldetia.jchem.cartridge.oresident.JavaStoredProcExceptionHandler;
import beldetia.jchem.cartridge.oresident.longop.LongOp;
import beldetia.jchem.cartridge.oresident.longop.LongOpOracleParams;
import beldetia.jchem.cartridge.oresident.longop.LongOpStatus;
import beldetia.util.CxOptions;
import beldetia.jchem.cartridge.rmi.Admin;
import beldetia.jchem.cartridge.rmi.Index;
import beldetia.jchem.cartridge.rmi.client.RmiDirectory;
import beldetia.jchem.cartridge.structs.JCartDefaultProperties;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.structs.JChemProperties;
import beldetia.jchem.cartridge.tunnel.FetchIndexStats;
import beldetia.jchem.cartridge.tunnel.JcTableInfo;
import beldetia.jchem.cartridge.tunnel.SessionInfo;
import beldetia.jchem.cartridge.tunnel.UserInfo;
import beldetia.jchem.cartridge.tunnel.index.AlterIndexInfo;
import beldetia.jchem.cartridge.tunnel.index.CreateMolDescInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexCreateInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexRebuildInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.cartridge.tunnel.index.MdManagementInfo;
import beldetia.jchem.cartridge.util.JCartLogger;
import beldetia.jchem.interop.InteropOptions;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Functions for indexing.
 *
 * <pre>
 * Mapped SQL functions:
 *
 * <li>COMMON
 * indexCreate
 * indexDrop
 * indexTruncate
 * UNSUPPORTED: exchangePartitions
 *
 * <li>Oracle only
 * indexRebuild
 * indexAlter
 * </pre>
 */
public class Indexing extends JFunctions {
    private static final JCartLogger logger = JCartLogger.getLogger(Indexing.class);

    /**
     * Name of the per-schema sequence that cleanUpMetadata drops, prefixed with the index schema,
     * once no index entries remain in the master table.
     */
    public static final String IDXSEQ = "JCHEMIDX_SEQ";

    /**
     * Option keys: STD_CONFIG and STD_CONF:SQL are read in getStandardizerConfiguration; the SQL
     * variant's query result overrides the plain value.
     */
    public static final String IDX_PARAM_STD_CONF = "STD_CONFIG";
    public static final String IDX_PARAM_STD_CONF_SQL = "STD_CONF:SQL";
    public static final String IDX_PARAM_DUPFILTER = "duplicateFiltering";
    public static final String IDX_PARAM_DUPFILTER_EXCLUSIVE = "exclusiveDuplicateFiltering";
    public static final String IDX_PARAM_DUPFILTER_TAUTOMER = "tautomerDuplicateFiltering";
    public static final String IDX_PARAM_GENTAUT_PROTCHIR = "genericTautomerProtectsChirality";
    public static final String IDX_PARAM_SWITCH_OFF_ALL_PROTECTIONS_TDF = "swOffAllProtTdf";

    /**
     * Integer codes stored in the index descriptor; any idxSubType option value other than "fp",
     * compared without regard to case, maps to IDX_SUBTYPE_STRUCTURE.
     */
    public static final int IDX_SUBTYPE_STRUCTURE = 0;
    public static final int IDX_SUBTYPE_FINGERPRINT = 1;
    public static final String IDX_SUBTYPE_PROPKEY = "idxSubType";
    public static final String IDX_SUBTYPE_OPTVALUE_FINGERPRINT = "fp";
    
    /**
     * Option names for ALTER INDEX; indexAlterMD looks up the descriptor options by their
     * upper-cased form, e.g. "addMd" is queried as "ADDMD".
     */
    public static final String OPTNAME_INSERT_SESSION_COUNT = "insSessCnt";
    public static final String OPTNAME_ADDMD = "addMd";
    private static final String OPTNAME_DELMD = "delMd";
    public static final String OPTNAME_ADDMDCONF = "addMdConf";
    public static final String OPTNAME_DELMDCONF = "delMdConf";
    public static final String OPTNAME_ADD_DFLT_MDCONF = "addDfltMdConf";
    
    /**
     * Option key read by indexCreate with a default of 1000 when absent.
     */
    public static final String REFRESHPERIOD = "refreshPeriod";
    
    /**
     * Option key passed through to the server info objects for create, alter, rebuild and
     * descriptor creation; null when not given.
     */
    public static final String ERRORTABLENAME = "errorTableName";

    /**
     * Created on the first getMetaData call, bound to the JavaStoredProcSession instance current
     * at that moment, and reused by every later call in the same JVM.
     */
    private static JcMetaDataFunctions metaData = null;

    /**
     * Lazy accessor: every metadata operation in this class goes through it, apart from the few
     * calls that use JcMetaDataFunctions.getJspInstance directly.
     */
    private static JcMetaDataFunctions getMetaData() {
        if (metaData == null) {
            metaData = new JcMetaDataFunctions(JavaStoredProcSession.instance());
        }

        return metaData;
    }

    /**
     * Callable statement for index creation.
     */
    public static String indexCreate(String idxSchema,
                                     String idxName,
                                     String idxPartition,
                                     String tblSchema,
                                     String tblName,
                                     String tblPartition,
                                     String colName,
                                     String colType,
                                     String param) throws Exception {
        // The public entry point returns null on success; any exception is turned into a returned
        // string by handleTopLevelError instead of being thrown back to the SQL caller.
        try {
            // rebuild=false selects plain creation; a null task id means no server task was
            // started, as in the isJChemTable path.
            Long taskId = indexCreate(idxSchema, idxName, idxPartition, tblSchema, tblName, tblPartition, colName, colType, param, false);
            // Polling only happens when the server returned a task and the cartridge property
            // marks indexing as asynchronous; otherwise createIndex is taken to have finished on
            // return.
            if (taskId != null && isIndexingAsynch()) {
                LongOpOracleParams oracleParams = new LongOpOracleParams();
                // The loop body is empty: updateStatus is called repeatedly until it reports
                // completion, so this thread blocks until the server task ends.
                LongOp indexLongOp = getIndexLongOp(taskId, oracleParams);
                try {
                    while (!LongOpStatus.updateStatus(indexLongOp, oracleParams));
                } finally {
                    // Runs in finally so the server-side task record is released even when polling
                    // throws.
                    indexLongOp.dispose();
                }
            }
            return null;
        } catch (Exception e) {
            return JavaStoredProcExceptionHandler.handleTopLevelError(e);
        }
    }
    
    /**
     * Adapter that answers every LongOp query by asking the index server about taskId; the target
     * is the constant "INDEX" and the connection is the current stored-procedure session's.
     */
    private static LongOp getIndexLongOp(final long taskId, LongOpOracleParams oracleParams) {
        return new LongOp() {
            @Override
            public boolean waitForRefresh() throws Exception {
                // Each call fetches the index server again through getIndexServer, so no remote
                // reference is held by the adapter itself.
                return getIndexServer().waitForRefresh(taskId);
            }
            @Override
            public int getTotalWork() throws Exception {
                return getIndexServer().getLongopStatusTotalWork(taskId);
            }
            @Override
            public int getSofar() throws Exception {
                return getIndexServer().getLongopStatusSofar(taskId);
            }
            @Override
            public String getTarget() throws Exception {
                return "INDEX";
            }
            @Override
            public String getOpName() throws Exception {
                return getIndexServer().getLongopStatusOpName(taskId);
            }
            @Override
            public long getId() throws Exception {
                return taskId;
            }
            @Override
            public Connection getConnection() throws Exception {
                return JavaStoredProcSession.instance().getConnection();
            }
            @Override
            public void dispose() throws Exception {
                // Releases the server-side long-operation state for taskId; callers invoke this
                // once, after polling ends.
                getIndexServer().disposeLongop(taskId);
            }
        };
    }

    /**
     * Callable statement for index creation.
     */
    private static Long indexCreate(String idxSchema,
                                    String idxName,
                                    String idxPartition,
                                    String tblSchema,
                                    String tblName,
                                    String tblPartition,
                                    String colName,
                                    String colType,
                                    String param,
                                    boolean rebuild) throws Exception {
        // The return value is discarded, so this call is made only for its effect on the session
        // singleton before any option parsing.
        JavaStoredProcSession.instance();

        // Whitelist handed to CxOptions; the parameter string may contain only these names.
        String[] allowedOptions = new String[] {
                                                "JCHEMPROPERTIESTABLE",
                                                "TABLESPACE",
                                                "STORAGE",
                                                "DEBUGLEVEL",
                                                "ABSOLUTESTEREO",
                                                "FP_SIZE",
                                                "FP_BIT",
                                                "PAT_LENGTH",
                                                "STD_CONFIG",
                                                "STD_CONF:SQL",
                                                "REGENERATETABLE",
                                                "BUILDTYPE",
                                                "PASSWORD",
                                                "STRUCTURALFP_CONFIG",
                                                "haltOnBadFormat",
                                                "haltOnError",
                                                "TABLETYPE", 
                                                "STRUCTURETYPE",
                                                "AUTOCALCCT", 
                                                "AUTOCALCCTWCN",
                                                "DUPLICATEFILTERING", 
                                                "TDF",
                                                "swOffAllProtTdf",
                                                "EXCLUSIVEDF",
                                                "IDXSUBTYPE",
                                                "threadCnt",
                                                "insSessCnt",
                                                "refreshPeriod",
                                                "errorTableName"
                                               };
        // Only these two options may appear more than once; their values are read as lists with
        // getValueList.
        String[] repeatableOptions = new String[] {
                                                   "AUTOCALCCT", 
                                                   "AUTOCALCCTWCN"
                                                  };
        // Checked before any database work; for example a 23-character name fails here, while a
        // 22-character name passes.
        if (idxName.length() > 22) {
            throw new Exception("Please, use an index name less than 23 characters long. "
                    + "The maximum length of JChem Cartridge index names is currently 22 characters.");
        }
        // Default property table is "<idxSchema>.JChemProperties", e.g. "SCOTT.JChemProperties";
        // the JCHEMPROPERTIESTABLE option replaces it.
        String jcptName = idxSchema + ".JChemProperties";
        // Parses text such as "TABLESPACE=USERS,DUPLICATEFILTERING=true" into name/value pairs,
        // splitting on "," and then on '='.
        CxOptions jcOptions = new CxOptions(allowedOptions, repeatableOptions, param, ",", '=');
        String s = jcOptions.getStringValue("JCHEMPROPERTIESTABLE");
        if (s != null) {
            jcptName = s;
            // An unqualified name is prefixed with the session's real user, not with idxSchema:
            // with real user U1, "MYPROPS" becomes "U1.MYPROPS".
            int dotPos = jcptName.indexOf('.');
            if (dotPos == -1) {
                // the JCHEMPROPERTIESTABLE does not contain schema name
                String owner = JavaStoredProcSession.instance().getRealUser();
                jcptName = owner + "." + jcptName;
            }
        }
        // This flag decides the two creation paths: true means only metadata is recorded, and many
        // of the options below are rejected.
        boolean isJChemTable = JcMetaDataFunctions.getJspInstance().isJChemTable(jcptName, tblSchema + "." + tblName);

        // Starts as structure; only a value that lower-cases to "fp" selects fingerprint, so "FP"
        // gives 1 and "x" silently gives 0.
        int idxSubType = IDX_SUBTYPE_STRUCTURE;
        String idxSubTypeString = jcOptions.getStringValue(IDX_SUBTYPE_PROPKEY);
        if (idxSubTypeString != null) {
            if (isJChemTable) {
                throw new IllegalArgumentException("idxSubType" + "is not supported with JChem structure tables");
            }
            if (idxSubTypeString.toLowerCase().equals(IDX_SUBTYPE_OPTVALUE_FINGERPRINT)) {
                idxSubType = IDX_SUBTYPE_FINGERPRINT;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(IDX_SUBTYPE_PROPKEY + "=" + idxSubType);
        }

        // Initial value comes from the JChemProperties default constant; an ABSOLUTESTEREO option
        // read further down can override it.
        boolean absoluteStereo = jcOptions.getBoolValue("absoluteStereo",
                JChemProperties.ABSOLUTE_STEREO_DEFAULT);
        boolean swoffAllTatuomerProtections;
        // An explicit swOffAllProtTdf option wins; otherwise the cartridge-wide default from
        // JCartDefaultProperties is used.
        if (jcOptions.containsOptionName(IDX_PARAM_SWITCH_OFF_ALL_PROTECTIONS_TDF)) {
        	swoffAllTatuomerProtections = jcOptions.getBoolValue(IDX_PARAM_SWITCH_OFF_ALL_PROTECTIONS_TDF,
                JChemProperties.SWITCH_OFF_ALL_TAUTOMER_PROTECTIONS_DEFAULT);
        } else {
        	swoffAllTatuomerProtections = JCartDefaultProperties.getInstance(JavaStoredProcSession.instance()).isSwitchOffAllProtectionsTdf();
        }

        // Both stay null unless the options are given; with isJChemTable either option raises
        // IllegalArgumentException.
        String tablespaceName = null;
        String storageClose = null;
        s = jcOptions.getStringValue("TABLESPACE");
        if (s != null) {
            if (isJChemTable) {
                throw new IllegalArgumentException("The TABLESPACE parameter can not be " 
                        + " specified with JChem tables");
            }
            tablespaceName = s;
        }
        s = jcOptions.getStringValue("STORAGE");
        if (s != null) {
            if (isJChemTable) {
                throw new IllegalArgumentException("The STORAGE parameter can not be " 
                        + " specified with JChem tables");
            }
            storageClose = s;
        }
        s = jcOptions.getStringValue("ABSOLUTESTEREO");
        if (s != null) {
            if (isJChemTable) {
                throw new IllegalArgumentException("The absoluteStereo parameter can not be " 
                        + " specified with JChem tables");
            }
            // The value computed above is passed as the fallback, so the earlier result is kept if
            // this lookup yields nothing.
            absoluteStereo = jcOptions.getBoolValue("ABSOLUTESTEREO", absoluteStereo);
        }
        // -1 marks "not specified"; fp_size == -1 later makes the whole fingerprint array null.
        int fp_size = -1;
        int fp_bit = -1;
        int pat_length = -1;
        String structFpConfig = null;
        // Stays 0 here and is written as the ".debuglevel" master property in the isJChemTable
        // path.
        int debug = 0;
        String sFpSize = jcOptions.getStringValue("FP_SIZE");
        String sFpBit = jcOptions.getStringValue("FP_BIT");
        String sPatLength = jcOptions.getStringValue("PAT_LENGTH");
        // FP_SIZE alone is accepted, but FP_BIT or PAT_LENGTH need all three: "FP_SIZE=16" passes
        // with the other two left at -1, while "FP_BIT=2,FP_SIZE=16" fails because PAT_LENGTH is
        // missing.
        if ((sFpBit != null && (sFpSize == null || sPatLength == null)) 
                || (sPatLength != null && (sFpSize == null || sFpBit == null))) {
            throw new Exception("If FP_BIT or PAT_LENGTH are specified, all three"
                    + " fingerprint properties should be specified.");
        }
        if (sFpSize != null) {
            if (isJChemTable) {
                throw new Exception("Index is being creating on a JChem structure table. "
                        + "Fingerprint properties cannot be defined in the parameters string.");
            }
            // Integer.parseInt throws NumberFormatException for non-numeric text, which aborts
            // creation.
            fp_size = Integer.parseInt(sFpSize);
            if (sFpBit != null) {
                fp_bit = Integer.parseInt(sFpBit);
            }
            if (sPatLength != null) {
                pat_length = Integer.parseInt(sPatLength);
            }
        }
        // Resolves the default, STD_CONFIG and STD_CONF:SQL in that order; either explicit option
        // is rejected when isJChemTable.
        String stdConfig = getStandardizerConfiguration(jcOptions, isJChemTable);

        // Only the value "true", in any case, triggers the check; any other value is ignored
        // without error.
        s = jcOptions.getStringValue("REGENERATETABLE");
        if (s != null) {
            if (s.equalsIgnoreCase("true")) {
                if (!isJChemTable) {
                    throw new IllegalArgumentException("The option REGENERATETABLE "
                            + "can be specified only with a JChem generated tabel.");
                }
                // A passing version check means nothing needs regenerating; only a failure whose
                // message contains "regenerate" leads to regeneration, and every other failure is
                // rethrown.
                try {
                    JFunctions.checkTableVersion(JavaStoredProcSession.instance(),
                            jcptName, tblSchema + "." + tblName);
                } catch (Exception e) {
                    if (e.getMessage().indexOf("regenerate") == -1) {
                        throw e;
                    }
                    // Regeneration is requested through the RMI tunnel with the fully qualified
                    // table name, the property table name and the current session info.
                    JcTableInfo jcTableInfo = new JcTableInfo();
                    jcTableInfo.tableName = tblSchema + "." + tblName;
                    jcTableInfo.jcPropTableName = jcptName;
                    jcTableInfo.sessionInfo = JavaStoredProcSession.instance().getSessionInfo();
                    jcTableInfo.operation = JcTableInfo.REGENERATE_TABLE;
                    getRmiTunnel().process(jcTableInfo);
                }
            }
        }

        s = jcOptions.getStringValue("STRUCTURALFP_CONFIG");
        if (s != null) {
            if (isJChemTable) {
                throw new Exception("Index is being creating on a JChem structure table. "
                        + "Configuration for structural keys cannot be defined as an index parameter.");
            }
            structFpConfig = s;
        }
        
        String[] ctArray = null;
        // Every AUTOCALCCT occurrence is collected; the raw list is copied into a String[] for the
        // info object, and stays null when the option is absent.
        ArrayList ctlist = jcOptions.getValueList("AUTOCALCCT");
        if (ctlist != null) {
            if (isJChemTable) {
                failUnsupportedJcbTableParam("AUTOCALCCT");
            }
            ctArray = new String[ctlist.size()];
            ctlist.toArray(ctArray);
        }
        
        String[] ctWcnArray = null;
        ArrayList ctWcnList = jcOptions.getValueList("AUTOCALCCTWCN");
        if (ctWcnList != null) {
            if (isJChemTable) {
                failUnsupportedJcbTableParam("AUTOCALCCTWCN");
            }
            ctWcnArray = new String[ctWcnList.size()];
            ctWcnList.toArray(ctWcnArray);
        }

        // Flags are combined with bitwise OR: DUPLICATEFILTERING=true plus TDF=true gives
        // ON|TAUTOMER.
        int duplicateFilteringFlags = 0;
        boolean duplicateFiltering = jcOptions.getBoolValue("DUPLICATEFILTERING", false);
        if (duplicateFiltering) {
            if (isJChemTable) {
                failUnsupportedJcbTableParam("DUPLICATEFILTERING");
            }
            duplicateFilteringFlags |= IndexingInfo.DUPLICATE_FILTERING_ON;
        }
        
        boolean tautomerDuplicateFiltering = jcOptions.getBoolValue("TDF", false);
        if (tautomerDuplicateFiltering) {
            if (isJChemTable) {
                failUnsupportedJcbTableParam("TDF");
            }
            duplicateFilteringFlags |= IndexingInfo.DUPLICATE_FILTERING_TAUTOMER;
        }
        
        boolean uniqueLikeDuplicateFiltering = jcOptions.getBoolValue("EXCLUSIVEDF", false);
        if (uniqueLikeDuplicateFiltering && isJChemTable) {
            failUnsupportedJcbTableParam("EXCLUSIVEDF");
        }
        // EXCLUSIVEDF sets its flag only together with DUPLICATEFILTERING, so EXCLUSIVEDF=true on
        // its own adds nothing to the flags.
        if (duplicateFiltering && uniqueLikeDuplicateFiltering) {
            duplicateFilteringFlags |= IndexingInfo.DUPLICATE_FILTERING_EXCLUSIVE;
        }
        
        // Defaults to "true"; haltOnError is read last and wins, so
        // "haltOnBadFormat=false,haltOnError=true" yields "true".
        String haltOnError = "true";
        haltOnError = jcOptions.getStringValue("haltOnBadFormat", haltOnError);
        haltOnError = jcOptions.getStringValue("haltOnError", haltOnError);
        
        // tableType takes precedence; structureType is consulted only when tableType is absent,
        // and either one is rejected when isJChemTable.
        String tableTypeString = jcOptions.getStringValue("tableType");
        if (tableTypeString != null && isJChemTable) {
        	if (isJChemTable) {
                throw new Exception("In the case of JChem structure tables, table type "
                    + "should be specified during table creation.");
            }        	
        }
        if (tableTypeString == null) {
            tableTypeString = jcOptions.getStringValue("structureType");
        	if (tableTypeString != null && isJChemTable) {
            	if (isJChemTable) {
                    throw new Exception("In the case of JChem structure tables, structure type "
                        + "should be specified during table creation.");
                }        	
            }
        }

        // The table version is checked before any metadata is written for the isJChemTable case.
        if (isJChemTable) {
            JFunctions.checkTableVersion(JavaStoredProcSession.instance(), jcptName, tblSchema + "." + tblName);
        }

        // Metadata-only path: no index server call is made, and null is returned so the caller
        // does not poll.
        if (isJChemTable) {
            // assign meta data information to the index

            getMetaData().initMetadataMaybe(idxSchema);

            // The AdminServer registers cache identifiers for the user, owner and property table
            // before the index is associated with the table.
            registerCacheIds(JavaStoredProcSession.instance().getUserInfo(), JavaStoredProcSession.instance().getJccOwner(), jcptName);

            // Master property keys are derived from the qualified index name, e.g.
            // "<idxQName>.baseTable" holds "tblSchema.tblName".
            String idxQName = JcMetaDataFunctions.getJspInstance().getIdxQName(idxSchema, idxName, idxPartition);
            getMetaData().setMasterProperty(idxSchema, idxQName + ".JChemProperties", jcptName);
            getMetaData().setMasterProperty(idxSchema, idxQName + ".debuglevel", "" + debug);
            getMetaData().setMasterProperty(idxSchema, idxQName + ".baseTable", tblSchema + "." + tblName);
            // Probes fingerprint.numberOfBits for the table; a failure is reported as the table
            // not being registered in the property table.
            try {
                getMetaData().getJChemPropertyForIndex(jcptName, tblSchema + "." + tblName, true, "fingerprint.numberOfBits");
            } catch (Exception ex) {
                ex.printStackTrace();
                String msg = tblName + " is not a valid JChem table, it is not registered in " + jcptName + ". [" + ex.getMessage() + "]";
                if (logger.isErrorEnabled()) {
                    logger.error(msg);
                }
                throw new RuntimeException(msg);
            }
            return null;
        }

        // FP_SIZE is multiplied by 32 before sending: FP_SIZE=16 with FP_BIT=2 and PAT_LENGTH=5
        // gives {512, 2, 5}.
        int[] fp_props = new int[] { fp_size * 32, fp_bit, pat_length };
        if (fp_size == -1) {
            fp_props = null;
        }

        // Any existing index of the same name is dropped first; that drop may remove the master
        // table when no index is left, so metadata initialisation must come after it.
        indexDrop(idxSchema, idxName, idxPartition, tblSchema, tblName);

        getMetaData().initMetadataMaybe(idxSchema);
        if (logger.isDebugEnabled()) {
            logger.debug("Meta data intialized");
        }
        // Commits the drop and metadata setup on this connection before the index server is asked
        // to build.
        JavaStoredProcSession.instance().getConnection().commit();

        // The fingerprint subtype cannot be combined with tableType or structureType; this is
        // checked after the earlier drop has already run.
        if (idxSubType == IDX_SUBTYPE_FINGERPRINT && tableTypeString != null) {
            throw new IllegalArgumentException(
                IDX_SUBTYPE_PROPKEY + 
                " cannot be specified with neither the tableType nor the structureType option."
            );
        }

        SessionInfo sessionInfo = JavaStoredProcSession.instance().getSessionInfo();
        
        // threadCnt and insSessCnt default to 0 and refreshPeriod to 1000 when absent.
        int threadCount = jcOptions.getIntValue("threadCnt", 0);
        
        int insertSessionCount = jcOptions.getIntValue(OPTNAME_INSERT_SESSION_COUNT, 0);
        int refreshPeriod = jcOptions.getIntValue(REFRESHPERIOD, 1000);
        // Maps the SQL column type name to the descriptor's numeric column type code.
        int structureColumnType = JCartIndexDescriptor.getColumnTypeByName(colType);
        String errorTableName = jcOptions.getStringValue(ERRORTABLENAME);
        // Bundles every resolved option for the server; the argument after idxPartition is passed
        // as null.
        IndexCreateInfo info = new IndexCreateInfo(
                tblSchema, tblName, idxSchema, idxName, idxPartition, null, 
                idxSubType, jcptName, sessionInfo, getUserAssignedOpId(jcOptions), threadCount, 
                colName, duplicateFilteringFlags, swoffAllTatuomerProtections, insertSessionCount, tablespaceName, 
                stdConfig, fp_props, tblPartition, structFpConfig, absoluteStereo, 
                storageClose, haltOnError, tableTypeString, ctArray, ctWcnArray, refreshPeriod, structureColumnType, errorTableName
        );
        
        if (logger.isDebugEnabled()) {
            logger.debug("About to call getIndexServer().createIndex(info) with " + info);
        }
        // the indexing takes place on the server
        Long taskId = getIndexServer().createIndex(info);
        if (logger.isDebugEnabled()) {
            logger.debug("Call getIndexServer().createIndex(info) returned");
        }
        
        return taskId;
    }

    /**
     * Always throws; used as a one-line rejection of options that do not apply when isJChemTable
     * is true.
     */
    private static void failUnsupportedJcbTableParam(String param) {
        throw new IllegalArgumentException(param + " not supported for JCB tables");
    }

    /**
     * Looks the AdminServer up by name on every call rather than caching it.
     */
    private static void registerCacheIds(UserInfo userInfo, String jccOwner, String jchemPropertiesTableName) throws Exception {
        Admin admin = (Admin) RmiDirectory.instance().getServer("AdminServer");
        admin.registerCacheIds(userInfo, jccOwner, jchemPropertiesTableName);
    }

    /**
     * Drops the master table, then the schema sequence, then jc_idx_udop; a missing master table
     * (942) ends the method before the other two are attempted.
     */
    private static void cleanUpMetadata(String idxSchema) throws Exception {
        String stmt = "DROP TABLE " + getMetaData().getMasterIdxTableName(idxSchema);
        try {
            getMetaData().execDDLStatement(stmt);
        } catch (SQLException sqlE) {
            switch (sqlE.getErrorCode()) {
            case 942: {
                // table or view does not exist, nothing more to do
                return;
            }
            default : throw sqlE;
            }
        }

        try {
        // A missing sequence (2289) is tolerated and the method continues to the jc_idx_udop
        // table; other SQL errors propagate.
        stmt = "DROP SEQUENCE " + idxSchema + "." + IDXSEQ;
        getMetaData().execDDLStatement(stmt);
        } catch (SQLException sqlE) {
            switch (sqlE.getErrorCode()) {
            // sequence does not exist
            case 2289: {
                break;
            }
            default: throw sqlE;
            }
        }

        try {
        stmt = "drop table " + idxSchema + ".jc_idx_udop";
        getMetaData().execDDLStatement(stmt);
        } catch (SQLException sqlE) {
            switch (sqlE.getErrorCode()) {
            case 942: // table or view does not exist
                return;
            default:
                throw sqlE;
            }
        }
    }
    
    /**
     * Drops the log table, tolerating its absence, and then removes it from JCartDml's log
     * bookkeeping.
     */
    public static void dropUpdateLogTable(String logTableName) throws Exception {
        dropUpdateLogTable(getMetaData(), logTableName);	
        JCartDml.removeLog(logTableName);
    }
    
    /**
     * Only error 942 is swallowed, so dropping a log table that does not exist is a no-op while
     * any other SQL failure propagates.
     */
    public static void dropUpdateLogTable(JcMetaDataFunctions metaData, String logTableName) throws Exception {
        String sql  = "DROP TABLE " + logTableName;
        try {
            metaData.execDDLStatement(sql);
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != 942) {  // table or view does not exist
                throw sqle;

            }
        }
    }

    /**
     * Appends "_UL": "S.IDX_T" becomes "S.IDX_T_UL"; indexDrop uses this when no descriptor is
     * available.
     */
    public static String generateUpdateLogTableName(String idxTableQName) {
    	return idxTableQName + "_UL";
    }
    
    public static void createUpdateLogSequence(String idxTableQName) throws Exception {
    	createUpdateLogSequence(getMetaData(), idxTableQName);
    }

    /**
     * Creates the sequence starting at 1 with step 1; unlike the drop helpers, no SQL error is
     * swallowed here, so an existing sequence makes it fail.
     */
    public static void createUpdateLogSequence(JcMetaDataFunctions metaData, String idxTableQName) throws Exception {
        // TODO determine owner?
        String sql = "CREATE SEQUENCE " + generateUpdateLogSeqName(idxTableQName) + " INCREMENT BY 1 START WITH 1";
        metaData.execDDLStatement(sql);
    }

    /**
     * Error 2289 is swallowed, so dropping a missing sequence is a no-op.
     */
    static void dropUpdateLogSequence(String logTableSeqName) throws Exception {
        String sql  = "DROP SEQUENCE " + logTableSeqName;
        try {
            getMetaData().execDDLStatement(sql);
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != 2289) { // seq does not exist
                throw sqle;

            }
        }
    }

    /**
     * Appends "_USQ": "S.IDX_T" becomes "S.IDX_T_USQ".
     */
    public static String generateUpdateLogSeqName(String idxTableQName) {
    	return idxTableQName + "_USQ";
    }
        

    /**
     * Finishing an index table currently means only adding the cd_hash index.
     */
    public static void completeIndexTable(JcMetaDataFunctions metaData, IndexCreateInfo ii) throws Exception {
        createCdHashIndex(metaData, ii.getIndexTableQName(), ii.getTablespaceName());
    }

    /**
     * The index name is the table name plus "hx": "S.T" gives "CREATE INDEX S.Thx ON
     * S.T(cd_hash)", with " tablespace X" appended when a tablespace is given.
     */
    public static void createCdHashIndex(JcMetaDataFunctions metaData, String indexTableQName, String tablespaceName) throws Exception {
        String stmt = "CREATE INDEX " + indexTableQName + "hx"
                   + " ON " + indexTableQName
                   + "(cd_hash)";
        if (tablespaceName != null) {
            stmt = stmt + " tablespace " + tablespaceName;
        }
        metaData.execDDLStatement(stmt);
    }

    /**
     * Derives the same "hx" name as createCdHashIndex; errors, including a missing index,
     * propagate to the caller.
     */
    public static void removeCdHashIndex(JcMetaDataFunctions metaData, String idxTblQName) throws Exception {
            String stmt = "DROP INDEX " + idxTblQName + "hx";
            metaData.execDDLStatement(stmt);
    }

    /**
     * Always throws, so exchanging partitions with INCLUDING INDEXES is refused.
     */
    public static int exchangePartitions(String localIdxSchema,
                                         String localIdxName,
                                         String localIdxPartition,
                                         String globalIdxSchema,
                                         String globalIdxName) throws Exception {

        throw new UnsupportedOperationException(
                "ALTER TABLE EXCHANGE PARTITION is not supported with the INCLUDING INDEXES CLAUSE");
    }

    /**
     * Always returns 0. Order: server-side descriptor cleanup, index table and sequence drop,
     * update log drop, property deletion, master entry deletion, then metadata cleanup if no index
     * is left.
     */
    public static int indexDrop(String idxSchema,
                                String idxName,
                                String idxPartition,
                                String tblSchema,
                                String tblName) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("Dropping index: idxSchema=" + idxSchema + ", idxName=" + idxName + 
                ", idxPartition=" + idxPartition + ", tblSchema=" + tblSchema + ", tblName=" + tblName);
        }

        PreparedStatement ps = null;
        ResultSet rset = null;

        // Without a master table no index can be registered, so there is nothing to drop.
        String masterTable = getMetaData().getMasterIdxTableName(idxSchema);
        if (!getMetaData().tableExists(masterTable)) {
            if (logger.isDebugEnabled()) {
                logger.debug("indexDrop: no indexes yet");
            }
            return 0;
        }
        // A null index table name means the index has no separate table; the base table name
        // stands in for it and no tables are dropped.
        String idxTableQName = JcMetaDataFunctions.getJspInstance().getIdxTableQName(idxSchema, idxName, idxPartition);
        boolean isJChemTable = false;
        if (idxTableQName == null) {
            // must be a jchem table
            isJChemTable = true;
            idxTableQName = tblSchema + "." + tblName;
        }
        
        String jcptName = null;
        try {
            // The property table name may be null; that skips descriptor lookup, descriptor
            // deletion and property deletion below.
            jcptName = getMetaData().getPropertyTableName(idxSchema, idxName, idxPartition);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("indexDrop: jcptName=" + jcptName);
        }
        
        JCartIndexDescriptor idxDesc = null;
        if (jcptName != null) {
            //Erase all molDesc related objects from the Database
            idxDesc = JCartIndexDescriptor.get(JavaStoredProcSession.instance(), idxSchema, idxName, idxPartition, tblSchema, tblName, null, null);
            SessionInfo uInfo = JavaStoredProcSession.instance().getSessionInfo();
            MdManagementInfo info = new MdManagementInfo(idxDesc, uInfo, null, 0, null);
            getIndexServer().deleteAllMolDesc(info);
        }

        // index table
        if (!isJChemTable) {
            // Only indexes with their own table get here; a missing table (942) or missing "_SQ"
            // sequence (2289) is tolerated so a partly created index can still be dropped.
            try {
                // only in JCart index tables
                getMetaData().execDDLStatement("DROP TABLE " + idxTableQName + " CASCADE CONSTRAINTS");
                
                logger.warning("Index table " + idxTableQName + " has been dropped.");
            } catch (SQLException sqle) {
                if (sqle.getErrorCode() != 942) {  // table or view does not exist
                    throw sqle;
                }
            }

            try {
                getMetaData().execDDLStatement("DROP SEQUENCE "+ idxTableQName + "_SQ");
            } catch (SQLException sqle) {
                if (sqle.getErrorCode() != 2289) {  // seq does not exist
                    throw sqle;
                }
            }

            // Names come from the descriptor when one was loaded; otherwise they are derived with
            // the "_UL" and "_USQ" suffixes.
            if (idxDesc == null) {
                // no descriptor: derive the update log names from the index table name
                dropUpdateLogTable(generateUpdateLogTableName(idxTableQName));
                dropUpdateLogSequence(generateUpdateLogSeqName(idxTableQName));
            } else {
	            dropUpdateLogTable(idxDesc.getUpdateLogTableName());
	            dropUpdateLogSequence(idxDesc.getUpdateLogSeqName());
            }
        }

        // Two LIKE patterns on the upper-cased table name: for "s.t" they are "%idxtable.S.T.%"
        // and "update.S.T.%".
        if (jcptName != null && !isJChemTable) {
            String stmt = "DELETE " + jcptName + " WHERE prop_name LIKE ? OR prop_name LIKE ?";
            ps = JavaStoredProcSession.instance().prepareStatement(stmt);
            try {
                // 1. all regular properties
                ps.setString(1, "%idxtable." + idxTableQName.toUpperCase() + ".%");
                // 2. update properties
                ps.setString(2, "update." + idxTableQName.toUpperCase() + ".%");
                ps.execute();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                // Closed in finally; ps is reset so the next statement starts from null.
                JavaStoredProcSession.instance().close(null, ps);
                ps = null;
            }
        }
        // remove the index's entries from the master table
        String stmt = "DELETE " + masterTable + " WHERE prop_name LIKE ?";
        // The pattern covers schema and index name only, e.g. "S.I.%" for schema "s" and index
        // "i", so entries for every partition of that index match.
        String propNameLike = (idxSchema + "." + idxName).toUpperCase() + ".%";
        try {
            ps = JavaStoredProcSession.instance().prepareStatement(stmt);
            ps.setString(1, propNameLike);
            ps.execute();
        } finally {
            JavaStoredProcSession.instance().close(null, ps);
            ps = null;
        }

        // check if we still have any indexes in db
        stmt = "SELECT count(*) FROM " + masterTable;
        // A count of 0 after the delete means this was the last index in the schema, and the
        // shared metadata objects are removed.
        try {
            ps = JavaStoredProcSession.instance().prepareStatement(stmt);
            rset = ps.executeQuery();
            rset.next();
            if (rset.getInt(1) == 0) {
                // if all indexes have been dropped clean the metadata
                cleanUpMetadata(idxSchema);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (logger.isErrorEnabled()) {
                logger.error("Error while dropping index");
            }
            throw ex;
        } finally {
            JavaStoredProcSession.instance().close(rset, ps);
            ps = null;
        }

        return 0;
    }

    /**
     * Uses DbSessionBase.getCurrent instead of JavaStoredProcSession; returns 0 with no server
     * call when the descriptor reports isJChemTable.
     */
    public static int indexTruncate(String idxSchema,
                                    String idxName,
                                    String idxPartition,
                                    String tblSchema,
                                    String tblName) throws Exception {
        DbSession dbSession = DbSessionBase.getCurrent();
        JCartIndexDescriptor idxDesc = JCartIndexDescriptor.get(dbSession,
                idxSchema, idxName, idxPartition,
                tblSchema, tblName, null, null);

        if (idxDesc.isJChemTable()) {
            return 0;
        }

        // Builds the truncate request for the server with a count of 1 in both numeric positions
        // and null for the remaining optional fields.
        IndexingInfo ii = new IndexingInfo(idxDesc, dbSession.getSessionInfo(), null, 1, null, null, 1, null);
        getIndexServer().truncateIndex(ii);
        return 0;
    }

    /**
     * Fetched by name from RmiDirectory on each call; a failed lookup surfaces as an exception
     * from the caller.
     */
    private static Index getIndexServer() throws Exception {
        return (Index) RmiDirectory.instance().getServer("IndexServer");
    }

    /**
     * Modify an existing index.
     */
    public static int indexAlter(String idxSchema,
                                 String idxName,
                                 String idxPartition,
                                 String tblSchema,
                                 String tblName,
                                 String tblPartition,
                                 String colName,
                                 String colType,
                                 String params,
                                 int alterOption) throws Exception {

        // Thin public wrapper; every ALTER INDEX variant is handled by indexAlterUc.
        return indexAlterUc(idxSchema, idxName, idxPartition,
                            tblSchema, tblName, tblPartition,
                            colName, colType, params, alterOption);
    }

    /**
     * Modify an existing index, Oracle specific part.
     */
    private static int indexAlterUc(String idxSchema,
                                    String idxName,
                                    String idxPartition,
                                    String tblSchema,
                                    String tblName,
                                    String tblPartition,
                                    String colName,
                                    String colType,
                                    String params,
                                    int alterOption) throws Exception {
        // 0 alters the index, 1 (partition) returns -1 without doing anything, 2 delegates to
        // indexRebuild, and 5 or any other value throws IllegalArgumentException.
        switch (alterOption) {
            case 0: { // alter index
                // Whitelist for plain ALTER INDEX; the four auto-calc lists may repeat, as
                // declared just below.
                String[] allowedOptions = new String[] {
                                                        "resumeIndexUpdate",
                                                        "addAutoCalcCt",
                                                        "delAutoCalcCt",
                                                        "addAutoCalcCtWcn",
                                                        "delAutoCalcCtWcn",
                                                        OPTNAME_ADDMD,
                                                        OPTNAME_DELMD,
                                                        OPTNAME_ADDMDCONF,
                                                        OPTNAME_DELMDCONF,
                                                        OPTNAME_ADD_DFLT_MDCONF,
                                                        ERRORTABLENAME
                };
                String[] repeatableOptions = new String[] {
                                                           "addAutoCalcCt", 
                                                           "delAutoCalcCt", 
                                                           "addAutoCalcCtWcn", 
                                                           "delAutoCalcCtWcn"
                                                           };
                CxOptions jcOptions = new CxOptions(allowedOptions, repeatableOptions, params, ",", '=');

                // Unlike in indexDrop, the descriptor here is looked up with the column name and
                // type.
                JCartIndexDescriptor idesc = JCartIndexDescriptor.get(
                        JavaStoredProcSession.instance(),
                        idxSchema, idxName, idxPartition,
                        tblSchema, tblName, colName, colType);

                boolean isJChemTable = idesc.isJChemTable();

                SessionInfo sessionInfo = JavaStoredProcSession.instance().getSessionInfo();
                
                int threadCount = jcOptions.getIntValue("threadCnt", 0);
                int insertSessionCount = jcOptions.getIntValue(OPTNAME_INSERT_SESSION_COUNT, 0);
                String[] addCts = null;
                
                String[] delCts = null;
                String[] addCtsWcn = null;
                String[] delCtsWcn = null;

                // A present but empty list leaves the array null, which is the same as the option
                // being absent.
                List addCtList = jcOptions.getValueList("addAutoCalcCt");
                if (addCtList != null) {
                    if (isJChemTable) {
                        failUnsupportedJcbTableParam("addAutoCalcCt");
                    }
                    if (addCtList.size() > 0) {
                        addCts = new String[addCtList.size()];
                        addCtList.toArray(addCts);
                    }
                }
                
                List delCtList = jcOptions.getValueList("delAutoCalcCt");
                if (delCtList != null) {
                    if (isJChemTable) {
                        failUnsupportedJcbTableParam("delAutoCalcCt");
                    }
                    if (delCtList.size() > 0) {
                        delCts = new String[delCtList.size()];
                        delCtList.toArray(delCts);
                    }
                }

                List addCtWcnList = jcOptions.getValueList("addAutoCalcCtWcn");
                if (addCtWcnList != null) {
                    if (isJChemTable) {
                        failUnsupportedJcbTableParam("addAutoCalcCtWcn");
                    }
                    if (addCtWcnList.size() > 0) {
                        addCtsWcn = new String[addCtWcnList.size()];
                        addCtWcnList.toArray(addCtsWcn);
                    }
                }

                List delCtWcnList = jcOptions.getValueList("delAutoCalcCtWcn");
                if (delCtWcnList != null) {
                    if (isJChemTable) {
                        failUnsupportedJcbTableParam("delAutoCalcCtWcn");
                    }
                    if (delCtWcnList.size() > 0) {
                        delCtsWcn = new String[delCtWcnList.size()];
                        delCtWcnList.toArray(delCtsWcn);
                    }
                }
                String errorTableName = jcOptions.getStringValue(ERRORTABLENAME);
                // The halt setting is passed as the literal "true" rather than taken from the
                // options.
                AlterIndexInfo aii = new AlterIndexInfo(idesc, sessionInfo, getUserAssignedOpId(jcOptions), threadCount, 
                		"true", null, insertSessionCount, delCts, addCts, delCtsWcn, addCtsWcn, errorTableName);
                // Order: alter on the server, truncate the update log, bump the update counter,
                // then apply any descriptor options through indexAlterMD.
                getIndexServer().alterIndex(aii);
                truncateUpdateLogTable(aii);
                incrementUpdateCounter(idesc.getIdxTableQName(), idesc.getJcptName(), false);
                indexAlterMD(idesc, params, alterOption, idesc.getJcptName(), idesc.isJChemTable(), jcOptions);
            } break;
            case 1: { // alter index partition
                return -1;
            }
            case 2: { // rebuild
                return indexRebuild(idxSchema, idxName, idxPartition, tblSchema, tblName, colName, colType, params);
            }
            case 5: {
                throw new IllegalArgumentException("Illegal option for ALTER INDEX: AlterIndexUpdBlockRefs");
            }
            default: {
                throw new IllegalArgumentException("Illegal option for ALTER INDEX: " + alterOption);
            }
        }
        return 0;
    }
    
    /**
     * Fetches the index server directly and asks it to truncate the update log described by ii.
     */
    private static void truncateUpdateLogTable(IndexingInfo ii) throws Exception {
        Index index = ((Index) RmiDirectory.instance().getServer("IndexServer"));
        index.truncateUpdateLogTable(ii);
    }

    /**
     * Administers the molecular descriptors of the index.
     *
     * @param idxDesc the index descriptor
     * @param params the parameters
     * @param alterOption alter option
     * @param jc_name name of the JChem property table
     * @param isJChemTable true if it is a jchem table
     * 
     * @param jcOptions 
     * @return result
     * @exception Exception if it fails.
     */
    private static int indexAlterMD(JCartIndexDescriptor idxDesc, String params, int alterOption, String jc_name, boolean isJChemTable, CxOptions jcOptions)  throws Exception {
        
        // Throws before any descriptor option is looked at when isJChemTable.
        if (isJChemTable) {
            throw new UnsupportedOperationException(
                    "Molecular Descriptor administriation is currently not supported through this interface.");
        }
        // A default-configuration descriptor is created first, using the descriptor's
        // halt-on-bad-format setting.
        String s = jcOptions.getStringValue(OPTNAME_ADD_DFLT_MDCONF.toUpperCase());
        if (s != null) {
        	SessionInfo sessionInfo = JavaStoredProcSession.instance().getSessionInfo();
        	int threadCount = jcOptions.getIntValue("threadCnt", 0);
        	int insertSessionCount = jcOptions.getIntValue(OPTNAME_INSERT_SESSION_COUNT, 0);
        	CreateMolDescInfo info = new CreateMolDescInfo(idxDesc, sessionInfo, getUserAssignedOpId(jcOptions), 
        			threadCount, insertSessionCount, s, idxDesc.getHaltOnBadFormat(), jcOptions.getStringValue(ERRORTABLENAME));
        	getIndexServer().createMdWithDefaultSettings(info);
        }

        // The remaining options are checked independently in a fixed order (add, delete, add
        // configuration, delete configuration), so one call may run several of them.
        s = jcOptions.getStringValue(OPTNAME_ADDMD.toUpperCase());
        if (s != null) {
        	addMd(idxDesc, jcOptions, s);
        }

        s = jcOptions.getStringValue(OPTNAME_DELMD.toUpperCase());
        if (s != null) {
            // TODO test
            SessionInfo sessionInfo = JavaStoredProcSession.instance().getSessionInfo();
            int threadCount = jcOptions.getIntValue("threadCnt", 0);
            MdManagementInfo info = new MdManagementInfo(idxDesc, sessionInfo, getUserAssignedOpId(jcOptions), 
            		threadCount, s);
            getIndexServer().deleteMolDesc(info);
        }
        s = jcOptions.getStringValue(OPTNAME_ADDMDCONF.toUpperCase());
        if (s != null) {
            // TODO test
            SessionInfo sessionInfo = JavaStoredProcSession.instance().getSessionInfo();
            int threadCount = jcOptions.getIntValue("threadCnt", 0);
            MdManagementInfo info = new MdManagementInfo(idxDesc, sessionInfo, getUserAssignedOpId(jcOptions), 
            		threadCount, s);
            getIndexServer().addMolDescConf(info);
        }
        
        s = jcOptions.getStringValue(OPTNAME_DELMDCONF.toUpperCase());
        if (s != null) {
            // TODO test
            SessionInfo sessionInfo = JavaStoredProcSession.instance().getSessionInfo();
            int threadCount = jcOptions.getIntValue("threadCnt", 0);
            MdManagementInfo info = new MdManagementInfo(idxDesc, sessionInfo, getUserAssignedOpId(jcOptions), 
                    threadCount, s);
            getIndexServer().delMolDescConf(info);
        }

        return 0;
    }

    /**
     * Creates one descriptor on the server from the given settings locator, using threadCnt and
     * insSessCnt (default 0) and the descriptor's halt setting.
     */
    private static void addMd(JCartIndexDescriptor idxDesc, CxOptions jcOptions, String mdSettingsLocator) throws RemoteException,
	    Exception {
	    SessionInfo sessionInfo = JavaStoredProcSession.instance().getSessionInfo();
	    int threadCount = jcOptions.getIntValue("threadCnt", 0);
	    int insertSessionCount = jcOptions.getIntValue(OPTNAME_INSERT_SESSION_COUNT, 0);
	    CreateMolDescInfo info = new CreateMolDescInfo(idxDesc, sessionInfo, getUserAssignedOpId(jcOptions), 
	    		threadCount, insertSessionCount, mdSettingsLocator, idxDesc.getHaltOnBadFormat(), jcOptions.getStringValue(ERRORTABLENAME));
	    getIndexServer().createMolDesc(info);
	}

    /**
     * Rebuild the index on the index server.
     */
    private static int indexRebuild(String idxSchema,
                                    String idxName,
                                    String idxPartition,
                                    String tblSchema,
                                    String tblName,
                                    String colName,
                                    String colType,
                                    String param) throws Exception {
        // Logs both the connection user and the real user, which can differ.
        if (logger.isDebugEnabled()) {
            logger.debug("User name: " + JavaStoredProcSession.instance().getConnection().getMetaData().getUserName()
                    + ", real user: " + JavaStoredProcSession.instance().getRealUser());
        }
        
        JCartIndexDescriptor idxDescriptor;

        idxDescriptor =
                    JCartIndexDescriptor.get(JavaStoredProcSession.instance(),
                                             idxSchema, idxName, idxPartition,
                                             tblSchema, tblName, colName, colType);
        // Rebuild is refused before any option parsing when isJChemTable.
        if (idxDescriptor.isJChemTable()) {
            throw new IllegalArgumentException("ALTER INDEX REBUILD is not "
                + "supported for JChem structure tables.");
        }

        // Cache ids are registered for the index's property table before anything else is sent to
        // the server.
        registerCacheIds(JavaStoredProcSession.instance().getUserInfo(), JavaStoredProcSession.instance().getJccOwner(), idxDescriptor.getJcptName());
    	
    	// read the parameters
        boolean upgradeOnly = false;
        boolean skipAutoCalcCt = false;
        boolean skipRecalc = false;
        String tablespaceName = null;
        String storageClose = null;
        String[] allowedOptions = {
                                   "UPGRADEONLY",
                                   "SKIPAUTOCALCCT",
                                   "SKIPRECALC",
                                   "TABLESPACE",
                                   "STORAGE",
                                   "ABSOLUTESTEREO",
                                   "STD_CONFIG",
                                   "STD_CONF:SQL",
                                   "threadCnt",
                                   OPTNAME_INSERT_SESSION_COUNT,
                                   "haltOnBadFormat",
                                   "haltOnError",
                                   "usrOpId",
                                   "refreshPeriod",
                                   ERRORTABLENAME
        };
        // No repeatable options here, so each name is expected at most once.
        CxOptions jcOptions = new CxOptions(allowedOptions, param, ",", '=');
        // Only "y", in any case, turns these flags on; "yes" or "true" leave them false.
        String s = jcOptions.getStringValue("UPGRADEONLY");
        if (s != null) {
            upgradeOnly = s.toLowerCase().equals("y");
        }
        s = jcOptions.getStringValue("SKIPAUTOCALCCT");
        if (s != null) {
            skipAutoCalcCt = s.toLowerCase().equals("y");
        }
        s = jcOptions.getStringValue("SKIPRECALC");
        if (s != null) {
            skipRecalc = s.toLowerCase().equals("y");
        }
        String stdConfig = getStandardizerConfiguration(jcOptions, idxDescriptor.isJChemTable());
        // With upgradeOnly, a fingerprint subtype index is skipped and 0 returned; compatibility 0
        // forces skipRecalc; a positive value is only traced and the rebuild still recalculates; a
        // negative value rebuilds normally.
        if (upgradeOnly) {
        	if (idxDescriptor.getIdxSubType() ==  IDX_SUBTYPE_FINGERPRINT) {
    			String skipMessage = "Index " + idxDescriptor.getIndexSchemaName().toUpperCase() + "." +
    														 idxDescriptor.getIndexName().toUpperCase() + 
    													" is of fingerprint subtype is not going to be rebuilt";
    			JFunctions.trace(skipMessage);
    			return 0;
    		}
            if (idxDescriptor.getIdxCompatibility() >= 0) {
                // this index is not older than the current version
                // there is no need to recalculate it
                String skipMessage = "Index " + idxDescriptor.getIndexSchemaName().toUpperCase() + "." +
                                                         idxDescriptor.getIndexName().toUpperCase() + 
                                                    " is not going to be recalculated " +
                                                    "as the parameter 'upgradeOnly=y' has been specified " +
                                                    "and this index is not older than the current version.";
                JFunctions.trace(skipMessage);

                if (idxDescriptor.getIdxCompatibility() == 0) {
                    // same version: the index data need not be recalculated
                    skipRecalc = true;
                }
            }
        }
        // Skipping recalculation needs compatibility exactly 0: compatibility -1 with SKIPRECALC=y
        // throws here.
        if (skipRecalc) {
            if (!(idxDescriptor.getIdxCompatibility() == 0)) {
                throw new IllegalArgumentException(
                        "Cannot skip index data recalculation due to differing table"
                        + " versions");
            }
        }
            
        
        // TABLESPACE and STORAGE are accepted without the isJChemTable checks of creation, since
        // that case was already refused above.
        s = jcOptions.getStringValue("TABLESPACE");
        if (s != null) {
            tablespaceName = s;
        }

        s = jcOptions.getStringValue("STORAGE");
        if (s != null) {
            storageClose = s;
        }

        SessionInfo sessionInfo = JavaStoredProcSession.instance().getSessionInfo();
        
        int threadCount = jcOptions.getIntValue("threadCnt", 0);
        int insertSessionCount = jcOptions.getIntValue(OPTNAME_INSERT_SESSION_COUNT, 0);        

        // The stored table type is read from the property table and converted to its option string
        // for the server.
        int tableType = getMetaData().getTableType(idxDescriptor.getJcptName(), idxDescriptor.getIdxTableQName(), false);

        // Starts from the descriptor's stored setting; haltOnError overrides haltOnBadFormat when
        // both are given.
        String haltOnError = idxDescriptor.getHaltOnBadFormat();
        haltOnError = jcOptions.getStringValue("haltOnBadFormat", haltOnError);
        haltOnError = jcOptions.getStringValue("haltOnError", haltOnError);
        
        String tableTypeString = InteropOptions.tableTypeToString(tableType);

        String errorTableName = jcOptions.getStringValue(ERRORTABLENAME);
        IndexRebuildInfo indexRebuildInfo = new IndexRebuildInfo(
                idxDescriptor, sessionInfo, getUserAssignedOpId(jcOptions), 
                threadCount, haltOnError, tableTypeString, insertSessionCount, tablespaceName, 
                storageClose, stdConfig, skipRecalc, skipAutoCalcCt, errorTableName);
        // The returned task id is polled and disposed only in asynchronous mode, in the same way
        // as creation.
        Long taskId = getIndexServer().rebuildIndex(indexRebuildInfo);
        if (isIndexingAsynch()) {
            LongOpOracleParams oracleParams = new LongOpOracleParams();
            LongOp indexLongOp = getIndexLongOp(taskId, oracleParams);
            try {
                while (!LongOpStatus.updateStatus(indexLongOp, oracleParams));
            } finally {
                indexLongOp.dispose();
            }
        }
        // ABSOLUTESTEREO is written into the property table after the rebuild, with false as the
        // fallback value.
        s = jcOptions.getStringValue("ABSOLUTESTEREO");
        if (s != null) {
            boolean absoluteStereo = jcOptions.getBoolValue("ABSOLUTESTEREO", false);
            getMetaData().setJChemPropertyForIndex(idxDescriptor.getJcptName(), 
                idxDescriptor.getIdxTableQName(), false, "absoluteStereo", 
                String.valueOf(absoluteStereo));
        }
        // Like alter, a rebuild ends by truncating the update log and bumping the update counter.
        IndexingInfo ii = new IndexingInfo(idxDescriptor, JavaStoredProcSession.instance().getSessionInfo(), 
                        getUserAssignedOpId(jcOptions), 1, null, null, 
                        1, errorTableName);
        truncateUpdateLogTable(ii);
        incrementUpdateCounter(idxDescriptor.getIdxTableQName(), idxDescriptor.getJcptName(), false);
        return 0;
    }

    /**
     * new Boolean(String) is true only for "true" in any case; a missing property (null) or any
     * other text gives false, i.e. synchronous.
     */
    public static boolean isIndexingAsynch() throws Exception {
        return (new Boolean(AdminSp.getProperty("beldetia.jchem.cartridge.indexingIsAsynch"))).booleanValue();
    }

    /**
     * Layers three sources: the cartridge default, then STD_CONFIG, then the first column of the
     * first row returned by the STD_CONF:SQL query, which wins over both.
     */
    private static String getStandardizerConfiguration(CxOptions jcOptions,
            boolean isJChemTable) throws Exception {
        String stdConfig = JCartDefaultProperties.getInstance(
            JavaStoredProcSession.instance()).getStandardizerConfig();
        String s = jcOptions.getStringValue(IDX_PARAM_STD_CONF);
        if (s != null) {
            if (isJChemTable) {
                throw new IllegalArgumentException("The parameter " + IDX_PARAM_STD_CONF 
                        + " cannot be used  for tables that have been "
                        + "generated by JChem.");
            }
            stdConfig = s;
        }
        
        s = jcOptions.getStringValue(IDX_PARAM_STD_CONF_SQL);
        if (logger.isDebugEnabled()) {
            logger.debug(IDX_PARAM_STD_CONF_SQL + ": " + s);
        }
        if (s != null) {
            if (isJChemTable) {
                throw new IllegalArgumentException("The parameter " + IDX_PARAM_STD_CONF 
                        + " cannot be used  for tables that have been "
                        + "generated by JChem.");
            }
            ResultSet rs = null;
            // The option text is executed as SQL as given; an empty result raises
            // IllegalArgumentException, and an SQL error is logged and rethrown.
            PreparedStatement pstmt = JavaStoredProcSession.getCurrent().prepareStatement(s);
            try {
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    stdConfig = JFunctions.readString(rs, 1);
                } else {
                    throw new IllegalArgumentException(IDX_PARAM_STD_CONF_SQL 
                            + " returned no results");
                }
            } catch (SQLException sqlException) {
                if (logger.isErrorEnabled()) {
                    logger.error("Failing sql: " + s);
                }
                throw sqlException;
            } finally {
                // Result set and statement are closed in finally whether the query succeeded or
                // failed.
                JavaStoredProcSession.getCurrent().close(rs, pstmt);
            }
        }
        return stdConfig;
    }

    /**
     * Adds the cd_sortable_formula column to the index table if it is missing.
     */
    private static void checkCreateSortableFormulaColumn(JCartIndexDescriptor idxDescriptor)
            throws Exception {
        // "where 1 = 2" returns no rows, but the result set metadata still lists the table's
        // columns.
        String sql = "select * from " + idxDescriptor.getIdxTableQName()
                + " where 1 = 2";
        ResultSet rs = null;
        PreparedStatement pstmt;
        
        pstmt = JavaStoredProcSession.instance().prepareStatement(sql);
        
        try {
            rs = pstmt.executeQuery();
            ResultSetMetaData rsmeta = rs.getMetaData();
            int colCount = rsmeta.getColumnCount();
            int i;
            for (i=1; i <= colCount; ++i) {
                // Column names are lower-cased before comparing, so any case of
                // cd_sortable_formula counts as present and the method returns without altering.
                if (rsmeta.getColumnName(i).toLowerCase().equals("cd_sortable_formula")) {
                    // field already exists
                    return;
                }
            }
        } finally {
            JavaStoredProcSession.instance().close(rs, pstmt);
        }
        // Reached only when the loop found no match; adds the column as varchar2(500).
        sql = "alter table " + idxDescriptor.getIdxTableQName()
                + " add (cd_sortable_formula varchar2(500))";
        getMetaData().execDDLStatement(sql);
    }

    /**
     * Indexing statistics.
     *
     * @param idxSchema index schema name
     * @param idxName index name
     * @param idxPartition partition name
     * @return short text of index statistics
     */
    public static String getIndexStatistics(String idxSchema,
                                            String idxName,
                                            String idxPartition)throws Exception {
        // Delegates with a null user-assigned operation id.
        return getIndexStatistics(idxSchema, idxName, idxPartition, null);
    }

    public static String getIndexStatistics(String idxSchema, String idxName, String idxPartition,
                                            String userAssignedId) throws Exception {
        boolean jchemTable = false;
        // The descriptor is looked up by schema, name and partition only, and the server builds
        // the statistics text.
        JCartIndexDescriptor idxDesc =
            JCartIndexDescriptor.get(JavaStoredProcSession.instance(),
                                     idxSchema,
                                     idxName,
                                     idxPartition);
        SessionInfo sessionInfo = JavaStoredProcSession.instance().getSessionInfo();
        FetchIndexStats info = new FetchIndexStats(idxDesc, sessionInfo, userAssignedId);
        return getIndexServer().fetchIndexStats(info);
    }

    /**
     * Joins the parts as "S.I", adding "_P" for a partition: ("S", "I", "P") gives "S.I_P".
     */
    public static String getIndexName(String idxSchema, String idxName, String idxPartition) {
        String name = idxSchema + "." + idxName;

        if (idxPartition != null) {
            name += ("_" + idxPartition);
        }
        return name;
    }

    /**
     * Convenience overload that uses the shared lazily created metaData.
     */
    public static void completeIndexTable(IndexCreateInfo ii) throws Exception {
        completeIndexTable(getMetaData(), ii);
    }

    /**
     * Null options or a missing idxSubType give structure; "fp" in any case gives fingerprint.
     * Unlike indexCreate, no isJChemTable check is made.
     */
    public static int getIdxSubType(CxOptions cxOptions) {
        if (cxOptions == null) {
            return IDX_SUBTYPE_STRUCTURE;
        }
        String idxSubTypeString = cxOptions.getStringValue(IDX_SUBTYPE_PROPKEY);
        if (idxSubTypeString == null) {
            return IDX_SUBTYPE_STRUCTURE;
        }
        if (idxSubTypeString.equalsIgnoreCase(IDX_SUBTYPE_OPTVALUE_FINGERPRINT)) {
            return IDX_SUBTYPE_FINGERPRINT;
        }
        return IDX_SUBTYPE_STRUCTURE;
    }

}
