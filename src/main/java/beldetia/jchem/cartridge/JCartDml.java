/*
 * Carries out insert, update and delete work for chemical structures, run as Java stored
 * procedures. The public entry points resolve a JCartIndexDescriptor and have a remote Dml server
 * compute molecule properties. They then write rows into an index table or a JChem table with
 * dynamically built SQL, and log changes through storeUpdate. The ...IndexTable methods are keyed
 * by base-table rid and leave JChem tables alone, while insertMol, updateMol and deleteMol work on
 * JChem tables keyed by cd_id. Data passes between methods through the static requestData,
 * fpRequestData and responseData fields, so each operation fills the request, resets or replaces
 * the response, and the SQL builders, duplicate searches and LOB loaders that follow read the
 * current response. Statement text and parameter binding must follow the same column order, and
 * LOB columns are often inserted as empty locators and filled after the statement runs.
 */
package beldetia.jchem.cartridge;

import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.dml.UpdateLogProcessor;
import beldetia.jchem.cartridge.jcservcli.LocalPerfectSearchResult;
import beldetia.jchem.cartridge.jctable.ColumnTypeHandler;
import beldetia.jchem.cartridge.oresident.JavaStoredProcExceptionHandler;
import beldetia.jchem.cartridge.oresident.JccConfigConstants;
import beldetia.jchem.cartridge.oresident.dml.IndexTableDml;
import beldetia.jchem.cartridge.oresident.dml.IndexTableDmlBase;
import beldetia.jchem.cartridge.oresident.dml.MarkushIndexTableDml;
import beldetia.util.CxOptions;
import beldetia.jchem.cartridge.rmi.Dml;
import beldetia.jchem.cartridge.rmi.DuplicateStructureException;
import beldetia.jchem.cartridge.rmi.StructureFormatException;
import beldetia.jchem.cartridge.rmi.TableScan;
import beldetia.jchem.cartridge.rmi.client.RmiDirectory;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.structs.MdMetaDataSupport;
import beldetia.jchem.cartridge.tunnel.InsertFpReqData;
import beldetia.jchem.cartridge.tunnel.InsertReqData;
import beldetia.jchem.cartridge.tunnel.InsertRespData;
import beldetia.jchem.cartridge.tunnel.MdMetaData;
import beldetia.jchem.cartridge.util.JCartLogger;
import beldetia.jchem.db.UpdateLogCache;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.logging.Level;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Holds only static members behind a private constructor; most operations pass data along through
 * the shared static request and response objects below rather than through parameters.
 */
public class JCartDml implements Debug {
    private static JCartLogger logger = JCartLogger.getLogger(JCartDml.class);

    public static final int DML_TYPE_INSERT = 0;
    public static final int DML_TYPE_UPDATE = 1;
    public static final int DML_TYPE_DELETE = 2;

    //Used in insert (batch mode), update and insert (non-batch mode)
    private static InsertReqData requestData = new InsertReqData();
    /**
     * Request object reused for fingerprint-subtype indexes; only its fpAsBitString is set before
     * each createInsertData call.
     */
    private static InsertFpReqData fpRequestData = new InsertFpReqData();
    /**
     * Properties of the molecule currently being written. The field is package-visible and is
     * often replaced by the object returned from getMolProps or createInsertData, so code must
     * read the field again after those calls instead of keeping an older reference.
     */
    static InsertRespData responseData = new InsertRespData();
    /**
     * Buffers the change records written by storeUpdate and dropped per log table by removeLog.
     */
    private static UpdateLogProcessor updateLogProcessor = new UpdateLogProcessor();

    private JCartDml() {
    }

    /**
     * Searches for a stored structure identical to the one in responseData and returns the cd_id
     * of the first hit other than cdIdToUpdate, or -1 if there is none. Inserts pass -1, while
     * updateMolJCTable passes the row's own id so that row is not reported as its own duplicate.
     */
    private static int perfectSearchForDuplicate(final JCartIndexDescriptor idxDescriptor,
                                                 final int cdIdToUpdate) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("requestData.structure=" + requestData.structure);
            logger.debug("responseData.structure=" + responseData.structure);
            logger.debug("responseData.smilesOrSmarts=" + responseData.smilesOrSmarts);
        }

        // A non-query index with no computed structure or an empty molecule is not searched, so
        // such values are never reported as duplicates.
        if (!idxDescriptor.isQueryIndex() && (responseData.structure == null || JFunctions.isEmptyMol(responseData.smilesOrSmarts))) {
            return -1;
        }
        // 1 = perfect search
        TableScan perfectScanResult = new LocalPerfectSearchResult(idxDescriptor, responseData.structure, responseData.smilesOrSmarts,
                1, responseData.genericTautomer, null, responseData.hashCode);
        // Hits arrive in batches until getNextHits returns null; the finally releases the search
        // result even when the method returns from inside the loop.
        try {
            int[] res = perfectScanResult.getNextHits();
            while (res != null) {
                for (int ix = 0; ix < res.length; ix++) {
                    // Example: hits {42, 57} with cdIdToUpdate 42 return 57; hits {42} alone
                    // return -1 once the scan is exhausted.
                    if (res[ix] != cdIdToUpdate) {
                        return res[ix];
                    }
                }
                res = perfectScanResult.getNextHits();
            }
            return -1;
        } finally {
            perfectScanResult.dispose();
        }
    }

    /**
     * Same search as the cd_id variant, but each hit is turned into the rid stored in the index
     * table and compared with the row being updated; a null rowidToUpdate makes any hit a
     * duplicate.
     */
    private static String perfectSearchForDuplicate(JCartIndexDescriptor idxDescriptor, String rowidToUpdate) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("requestData.structure=" + requestData.structure);
            logger.debug("responseData.structure=" + responseData.structure);
            logger.debug("responseData.smilesOrSmarts=" + responseData.smilesOrSmarts);
        }

        if (!idxDescriptor.isQueryIndex() && (responseData.structure == null || JFunctions.isEmptyMol(responseData.smilesOrSmarts))) {
            return null;
        }
        // 1 = perfect search
        TableScan perfectScanResult = new LocalPerfectSearchResult(idxDescriptor, responseData.structure, responseData.smilesOrSmarts,
                1, responseData.genericTautomer, null, responseData.hashCode);
        try {
            int[] res = perfectScanResult.getNextHits();
            while (res != null) {
                for (int ix = 0; ix < res.length; ix++) {
                    // One query per hit, so the row being updated costs one lookup before the next
                    // hit is tried.
                    String duplicateRowid = getRowidForCdId(idxDescriptor, res[ix]);
                    if (rowidToUpdate == null || !duplicateRowid.equals(rowidToUpdate)) {
                        return duplicateRowid;
                    }
                }
                res = perfectScanResult.getNextHits();
            }
            return null;
        } finally {
            perfectScanResult.dispose();
        }
    }

    /**
     * Chooses the SQL text for the cd_smiles or cd_smarts value: "?" or "empty_blob()". For a
     * non-query index it may also set responseData.smilesOrSmarts to null, so callers must run it
     * before deciding what goes into cd_structure.
     */
    private static String getInternalStructPlaceHolder(final JCartIndexDescriptor idxDescriptor) throws Exception {
        String internalStructPlaceHolder = "?";
        if (responseData == null) {
            return internalStructPlaceHolder;
        }
        if (idxDescriptor.isQueryIndex()) {
            if (responseData.smilesOrSmarts != null) {
                // Query indexes store SMARTS as bytes; text over 4000 characters is inserted as an
                // empty BLOB, written afterwards by loadColumnLob or updateInternalStructBlob, and
                // takes no bound parameter.
                if (responseData.smilesOrSmarts.length() > 4000) {
                    internalStructPlaceHolder = "empty_blob()";
                }
            }
        } else {
            // checkSmiles returns null when the SMILES is longer than the cd_smiles column, which
            // later makes the full structure text go into cd_structure instead.
            responseData.smilesOrSmarts = checkSmiles(responseData.smilesOrSmarts, idxDescriptor.getIdxTableQName());
        }
        return internalStructPlaceHolder;
    }

    /**
     * Picks cd_smarts for query indexes and cd_smiles otherwise, matching
     * getInternalStructPlaceHolder and setInternalStructValue.
     */
    private static String getInternalStructColName(final JCartIndexDescriptor idxDescriptor) throws Exception {
        String internalStructColName = "cd_smiles";
        if (idxDescriptor.isQueryIndex()) {
            internalStructColName = "cd_smarts";
        }
        return internalStructColName;
    }

    /**
     * Called only when the placeholder is "?"; SMARTS are bound as bytes from
     * JFunctions.encodeDbString, SMILES as a string.
     */
    private static void setInternalStructValue(final JCartIndexDescriptor idxDescriptor, final PreparedStatement ps,
                                               final int paramIdx) throws Exception {
        if (idxDescriptor.isQueryIndex()) {
            ps.setBytes(paramIdx, JFunctions.encodeDbString(responseData.smilesOrSmarts));
        } else {
            ps.setString(paramIdx, responseData.smilesOrSmarts);
        }
    }

    /**
     * Entry point for index-table inserts. JChem tables are left alone, and any exception is
     * converted by handleTopLevelError into the returned string, so a null return means success.
     */
    public static String insertMolIntoIndexTable(
            final String molecule,
            final String idxSchema,
            final String idxName,
            final String idxPartition,
            final String tblSchema,
            final String tblName,
            final String colName,
            final String colType,
            final String rid) throws Exception {
        try {
            JCartIndexDescriptor idxDescriptor = JCartIndexDescriptor.get(JavaStoredProcSession.instance(),
                    idxSchema, idxName, idxPartition, tblSchema, tblName, colName, colType);
            if (idxDescriptor.isJChemTable()) {
                return null;
            }
            insertMolIntoIndexTable(molecule, idxDescriptor, rid);
            return null;
        } catch (Exception exception) {
            return JavaStoredProcExceptionHandler.handleTopLevelError(exception);
        }
    }

    /**
     * Computes properties for one base-table row and inserts the matching index-table row under a
     * new cd_id. It then creates and fills the row's descriptor rows and logs the insert. A
     * duplicate found by duplicateFilteringMaybe does not stop the insert: the row is written
     * first and the DuplicateStructureException is thrown at the end.
     */
    static void insertMolIntoIndexTable(String molecule, final JCartIndexDescriptor idxDescriptor, final String rid) throws Exception {
        Exception invalidatingException = null;
        if (idxDescriptor.isJChemTable()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("insertMolIntoIndexTable: Processing str='" + molecule + "'");
        }
        // Clears data left from the previous call, since the shared responseData may still
        // describe another molecule.
        responseData.reset();
        // sub type 1: fingerprint index
        if (idxDescriptor.getIdxSubType() == Indexing.IDX_SUBTYPE_FINGERPRINT) {
            // A null value on a fingerprint-subtype index becomes a zero fingerprint held in a new
            // response object. Example: a first fingerprint property of 512 gives 512 /
            // Integer.SIZE = 16 int columns, each 0.
            if (molecule == null) {
                responseData = new InsertRespData();
                int numOfBits = idxDescriptor.getFingerPrintProps()[0];
                responseData.fps = new int[numOfBits / Integer.SIZE];
            } else {
                fpRequestData.fpAsBitString = molecule;
                responseData = getDml().createInsertData(fpRequestData);
            }
        } else {
            // haltOnBadFormat is forced to true here, so an unparsable structure fails the
            // statement instead of being skipped.
            requestData.reset();
            requestData.structure = molecule;
            requestData.haltOnBadFormat = true;
            fillInCommonRequestData(idxDescriptor, requestData);

            // Values recognised by mayBeLobSeed get empty fingerprints without a server round
            // trip, and still go through the duplicate check below.
            if (JFunctions.mayBeLobSeed(molecule)) {
                responseData.setFpsEmpty(requestData);
            } else {
                responseData = getMolProps(idxDescriptor, requestData);
            }
            // A null rowid excludes no row, so any identical structure already indexed counts as a
            // duplicate.
            try {
                duplicateFilteringMaybe(idxDescriptor, null);
            } catch (DuplicateStructureException dse) {
                responseData.invalid = 1;
                invalidatingException = dse;
            }
        }
        // Markush indexes hand the whole row write to MarkushIndexTableDml, which returns the new
        // cd_id; this path skips the SQL building and descriptor tables below and returns right
        // after logging.
        if (idxDescriptor.isMarkushIndex()) {
            IndexTableDml dml = new MarkushIndexTableDml(JavaStoredProcSession.instance(), idxDescriptor);
            int cdId = dml.insert(responseData, rid);
            storeUpdate(idxDescriptor, UpdateLogCache.CACHE_TYPE_INSERT, cdId);
            return;
        }
        // A fresh sequence value is taken before the SQL is built, because cd_id is both the first
        // bound parameter and the key later used to fill LOB columns.
        int cdId = getNextFreeCdId(idxDescriptor);
        // Must run before the cd_structure choice below, since it may null out a SMILES that is
        // too long.
        String internalStructPlaceHolder = getInternalStructPlaceHolder(idxDescriptor);
        String internalStructColName = getInternalStructColName(idxDescriptor);
        StringBuffer colList = new StringBuffer();
        colList.append("cd_id, rid, ").
                append(internalStructColName).
                append(", cd_formula, cd_sortable_formula, cd_molweight, ").
                append("cd_hash, cd_flags, cd_invalid, cd_structure ");
        for (int i = 0; i < responseData.fps.length; i++) {
            colList.append(", cd_fp" + (i + 1));
        }
        addColumnNamesToColumnList(responseData.ctColNamesAndValues, colList);

        StringBuffer stmt_buf = new StringBuffer();
        stmt_buf.append("INSERT INTO ").
                append(idxDescriptor.getIdxTableQName()).
                append(" (").append(colList.toString()).append(") VALUES(?,");
        // Ten columns come before the fingerprints, and cd_id is already covered by the leading
        // "?", which leaves nine placeholders plus one per fingerprint. Example with 2 fingerprint
        // ints: i runs 0..10, i = 1 is the cd_smiles/cd_smarts slot, i = 8 the cd_structure slot,
        // and i = 9 and 10 are cd_fp1 and cd_fp2.
        final int molPropCount = 9 + responseData.fps.length;
        for (int i = 0; i < molPropCount; i++) {
            if (i > 0) {
                stmt_buf.append(",");
            }
            if (i == 1) {
                stmt_buf.append(internalStructPlaceHolder);
            } else if (i == 8) {
                stmt_buf.append(IndexTableDmlBase.getPlaceHolder(idxDescriptor.getStructureColumnType()));
            } else {
                stmt_buf.append(" ?");
            }
        }
        // Uses the same ctColNamesAndValues array as the column list, so the counts of names and
        // placeholders match.
        addPlaceHoldersToValueList(responseData.ctColNamesAndValues, stmt_buf);
        stmt_buf.append(")");
        PreparedStatement ps = JavaStoredProcSession.instance().prepareStatement(stmt_buf.toString());
        try {
            // Binding follows the column order above. The index is advanced by hand because the
            // cd_smiles/cd_smarts slot may take no parameter.
            int paramIdx = 1;
            ps.setInt(paramIdx, cdId);
            paramIdx++;// parameter index incremented by other fields also

            ps.setString(paramIdx, rid);
            paramIdx++;

            // Skipped for an empty_blob() placeholder, so every later parameter shifts down by
            // one.
            if (internalStructPlaceHolder.equals("?")) {
                setInternalStructValue(idxDescriptor, ps, paramIdx);
                paramIdx++;
            }
            // formula
            ps.setString(paramIdx, responseData.formula);
            paramIdx++;
            // This method always writes cd_sortable_formula as NULL.
            ps.setString(paramIdx, null);
            paramIdx++;
            // molWeight
            if (responseData.mass == null || responseData.mass.isNaN()) {
                // A missing or NaN mass is stored as SQL NULL.
                ps.setNull(paramIdx, java.sql.Types.FLOAT);
            } else {
                ps.setFloat(paramIdx, responseData.mass.floatValue());
            }
            paramIdx++;
            // hashcode
            ps.setInt(paramIdx, responseData.hashCode);
            paramIdx++;
            // flags
            ps.setString(paramIdx, responseData.flags);
            paramIdx++;
            // invalid 0 = valid 1 = invalid
            ps.setInt(paramIdx, 0);
            paramIdx++;
            // cd_structure
            String structure = null;
            // The full structure text goes into cd_structure only when the SMILES/SMARTS value is
            // null (including after checkSmiles) or longer than 4000 characters; otherwise null is
            // passed.
            if (responseData.smilesOrSmarts == null || responseData.smilesOrSmarts.length() > 4000) {
                structure = responseData.structure;
            }
            // Returns the next parameter index to use, which depends on the structure column type.
            paramIdx = IndexTableDmlBase.setSqlValueForColumn(structure, idxDescriptor.getStructureColumnType(), ps, paramIdx);

            for (int ix = 0; ix < responseData.fps.length; ix++) {
                ps.setInt(paramIdx, responseData.fps[ix]);
                paramIdx++;
            }
            // User-defined column values are bound after the fingerprints, in the order their
            // names were appended.
            paramIdx = setColValuesOnPstmt(idxDescriptor, responseData.ctColNamesAndValues, ps, paramIdx);
            ps.executeUpdate();
            // For an empty_blob() placeholder, the SMARTS is written into the new row's BLOB after
            // the insert, located by cdId.
            if (!internalStructPlaceHolder.equals("?")) {
                IndexTableDmlBase.loadColumnLob(responseData.smilesOrSmarts, java.sql.Types.BLOB, idxDescriptor.getIdxTableQName(), cdId, "cd_smarts");
            }
            // cd_structure content for LOB column types is also loaded after the insert, keyed by
            // cdId.
            IndexTableDmlBase.loadColumnLob(structure, idxDescriptor.getStructureColumnType(), idxDescriptor.getIdxTableQName(), cdId, "cd_structure");
        } finally {
            JavaStoredProcSession.instance().close(null, ps);
            ps = null;
        }
        // insertMds creates one empty row per descriptor table, and updateMds then writes the
        // computed data into them; a null rid makes updateMds find the rows by cd_id.
        insertMds(idxDescriptor, cdId);
        updateMds(idxDescriptor, null, cdId);
        storeUpdate(idxDescriptor, UpdateLogCache.CACHE_TYPE_INSERT, cdId);
        // The duplicate is reported only after the row, its descriptors and the log entry exist.
        if (responseData.invalid == 1 && invalidatingException != null) {
            throw invalidatingException;
        }
    }

    /**
     * Rewrites cd_smarts for the row with this rid from the current SMARTS, encoded as US-ASCII;
     * does nothing for non-query indexes.
     */
    private static void updateInternalStructBlob(final JCartIndexDescriptor idxDescriptor,
                                                 final String rowid) throws UnsupportedEncodingException, Exception {
        if (idxDescriptor.isQueryIndex()) {
            JCFunctionsBlob.loadBlobContent(idxDescriptor.getIdxTableQName(), "cd_smarts",
                            responseData.smilesOrSmarts.getBytes("US-ASCII"), rowid);
        }
    }

    /**
     * Turns a duplicate hit into an exception that names the duplicate's rid.
     */
    private static void perfectSearchForIdxTable(final JCartIndexDescriptor idxDescriptor, String rowidToUpdate) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("perfectSearchForIdxTable(...): BEGIN");
        }
        final String dupRowid = perfectSearchForDuplicate(idxDescriptor, rowidToUpdate);
        if (dupRowid != null) {
            throw createDupStructExceptionRowid(dupRowid);
        }
    }

    /**
     * The rowid goes into the MessageFormat pattern as "ROWID " followed by its value.
     */
    public static Exception createDupStructExceptionRowid(final String firstRowid) {
        return new DuplicateStructureException(MessageFormat.format("Structure is a duplicate of structure with {0}", "ROWID " + firstRowid));
    }

    /**
     * Returns the rid of the index-table row with this cd_id; used to turn perfect-search hits
     * into rowids.
     */
    private static String getRowidForCdId(final JCartIndexDescriptor idxDescriptor, int cdId) throws Exception {
        String sql = "select rid from " + idxDescriptor.getIdxTableQName() + " where cd_id = ?";
        ResultSet rs = null;
        PreparedStatement pstmt = JavaStoredProcSession.instance().prepareStatement(sql);
        try {
            pstmt.setInt(1, cdId);
            rs = pstmt.executeQuery();
            rs.next();
            return rs.getString(1);
        } finally {
            JavaStoredProcSession.instance().close(rs, pstmt);
        }
    }

    /**
     * Public wrapper for JChem-table inserts: any exception is passed to handleTopLevelError, and
     * null is returned instead of the cd_id array.
     */
    public static ARRAY insertMol(final String str, final String tableName, final String jcptName,
                                  final String dupChk, final String hod, final String options) throws Exception {
        try {
            return insertMolUc(str, tableName, jcptName, dupChk, hod, options);
        } catch (Exception e) {
            JavaStoredProcExceptionHandler.handleTopLevelError(e);
            return null;
        }
    }

    /**
     * Inserts structures into a JChem table and returns their cd_ids as a CD_ID_ARRAY. str is
     * either a structure, which createMultiInsertData may turn into several rows, or a SELECT
     * whose single column supplies the structures.
     */
    private static ARRAY insertMolUc(final String str, final String tableName, final String jcptName,
                                     final String dupChk, final String hod, final String options) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("insertMol: str=" + str + ", tableName=" + tableName + ", jcptName=" + jcptName + ", dupChk=" + dupChk + ", hod=" + hod + ", options=" + options);
        }

        JCartIndexDescriptor idxDescriptor = JCartIndexDescriptor.get(JavaStoredProcSession.instance(), tableName, jcptName);
        requestData.reset();
        requestData.structure = str;
        responseData.reset();
        // Fails early with a readable message when the target table is missing.
        if (!JcMetaDataFunctions.getJspInstance().tableExists(idxDescriptor.getIdxTableQName())) {
            throw new IllegalArgumentException("Table '" + idxDescriptor.getIdxTableQName() + "' does not exists");

        }
        // check tablename - version
        JFunctions.checkTableVersion(JavaStoredProcSession.instance(), idxDescriptor.getJcptName(), idxDescriptor.getIdxTableQName());
        String installSchema = JavaStoredProcSession.instance().getJccOwner();
        Connection conn = JavaStoredProcSession.instance().getConnection();
        // The return array type is looked up in the schema that owns the installation, so it must
        // exist there before any insert starts.
        ArrayDescriptor arraydesc = ArrayDescriptor.createDescriptor(installSchema + ".CD_ID_ARRAY", conn);
        int[] cdIdArray = null;

        // The options string may carry only these keys; flags and userDefColMap go to the server
        // through requestData, and haltOnBadFormat defaults to true.
        final String[] allowedOptions = new String[]{
                "flags", "haltOnBadFormat", "userDefColMap",
        };
        CxOptions jcOptions = new CxOptions(allowedOptions, options);
        String flags = jcOptions.getStringValue("flags");
        boolean haltOnBadFormat = jcOptions.getBoolValue("haltOnBadFormat", true);
        String userDefColMapString = jcOptions.getStringValue("userDefColMap");
        fillInCommonRequestData(idxDescriptor, requestData);

        requestData.structure = str;
        requestData.haltOnBadFormat = haltOnBadFormat;
        requestData.userDefinedColMap = userDefColMapString;
        requestData.flags = flags;

        // There are 2 ways to duplicate filtering:
        // - a jcpt configures it globally for the jcpt
        // - the parameter 'dupChk' requests it
        boolean duplicateFiltering = dupChk != null && dupChk.equalsIgnoreCase("TRUE") || idxDescriptor.getBooleanJChemProperty("duplicateFiltering");
        if (logger.isDebugEnabled()) {
            logger.debug("duplicateFiltering=" + duplicateFiltering);
        }

        // A structure argument that begins with SELECT, in any letter case, is run as a query
        // whose rows supply the structures.
        if ((str != null) && (str.toUpperCase().startsWith("SELECT"))) {
            // Chunk size for collecting cd_ids when the number of rows is not known in advance.
            final int ARRAY_SIZE = 4096;

            ArrayList arrayList = null;
            int[] intArray = null;
            int arrayIx = 0;
            PreparedStatement ps = null;
            ResultSet rset = null;
            try {
                ps = JavaStoredProcSession.instance().prepareStatement(str);
                // With duplicate filtering, each row is searched before it is inserted; without
                // it, insertMolPropsInBatch inserts the rows with no search.
                if (duplicateFiltering) {
                    rset = ps.executeQuery();
                    try {
                        ResultSetMetaData rsmd = rset.getMetaData();
                        // Only one column is accepted because column 1 is read as the structure.
                        if (rsmd.getColumnCount() > 1) {
                            throw new RuntimeException("The select statement defined at the first parameter of the " +
                                    "insert_mol procedure should contain only the structure column.");
                        }
                        arrayList = new ArrayList();
                        intArray = new int[ARRAY_SIZE];
                        arrayIx = 0;
                        while (rset.next()) {
                            byte[] bytes = JFunctions.readBytes(rset, 1);
                            String structure = null;
                            if (bytes != null) {
                                structure = new String(bytes, "ASCII");
                            }
                            // Seed rows get empty fingerprints and skip the duplicate search
                            // through the flag passed below.
                            boolean mayBeLobSeed = JFunctions.mayBeLobSeed(structure);
                            try {
                                responseData.reset();
                                if (mayBeLobSeed) {
                                    responseData.setFpsEmpty(requestData);
                                } else {
                                    requestData.structure = structure;
                                    responseData = getMolProps(idxDescriptor, requestData);
                                }
                            } catch (Exception e) {
                                // A structure format error anywhere in the cause chain either
                                // aborts the call or, with haltOnBadFormat false, skips the row so
                                // it gets no cd_id; any other error aborts.
                                if (JavaStoredProcExceptionHandler.getFirstCauseOfType(e, StructureFormatException.class) != null) {
                                    if (haltOnBadFormat) {
                                        throw e;
                                    } else {
                                        continue;
                                    }
                                } else {
                                    throw e;
                                }
                            }
                            // May return a negative cd_id when a duplicate is found and hod is not
                            // TRUE; that value is collected like any other.
                            int cdId = insertSingleMolIntoJcTable(idxDescriptor, duplicateFiltering && !mayBeLobSeed, hod);
                            // A full chunk is stored only when another id arrives. Example: 5000
                            // rows leave one 4096 chunk in arrayList and arrayIx = 904, giving
                            // 4096 + 904 = 5000 entries; exactly 4096 rows leave arrayList empty
                            // and arrayIx = 4096.
                            if (arrayIx == ARRAY_SIZE) {
                                arrayList.add(intArray);
                                intArray = new int[ARRAY_SIZE];
                                arrayIx = 0;
                            }
                            intArray[arrayIx++] = cdId;
                        }
                    } finally {
                        JavaStoredProcSession.instance().close(rset, ps);
                        // Set to null so the outer finally passes nulls to close instead of the
                        // objects already closed.
                        rset = null;
                        ps = null;
                    }
                    // Copies the full chunks in order, then the partly filled last chunk, so
                    // cd_ids keep the query's row order.
                    final int fullArrayCount = arrayList.size();
                    cdIdArray = new int[fullArrayCount * ARRAY_SIZE + arrayIx];
                    for (int ix = 0; ix < fullArrayCount; ix++) {
                        int[] source = (int[]) arrayList.get(ix);
                        System.arraycopy(source, 0, cdIdArray, ix * ARRAY_SIZE, ARRAY_SIZE);
                    }
                    System.arraycopy(intArray, 0, cdIdArray, fullArrayCount * ARRAY_SIZE, arrayIx);
                } else {
                    // The batch path runs the query itself, so ps is executed there and closed by
                    // the outer finally.
                    cdIdArray = insertMolPropsInBatch(idxDescriptor, ps, flags);
                }
            } finally {
                JavaStoredProcSession.instance().close(rset, ps);
            }

        } else {
            // One-by-one inserts accept only haltOnBadFormat true; false is rejected before any
            // work.
            if (!haltOnBadFormat) {
                throw new IllegalArgumentException("Will always abort on badly formatted structures when inserted one-by-one.");
            }
            cdIdArray = insertMolMulti(idxDescriptor, str, idxDescriptor.getJcptName(), duplicateFiltering, hod);
        }
        // A single inserted row is logged with its cd_id; any other count, including zero, logs a
        // bulk CACHE_TYPE_INSERTS entry with cd_id 0.
        if (cdIdArray.length == 1) {
            storeUpdate(idxDescriptor, UpdateLogCache.CACHE_TYPE_INSERT, cdIdArray[0]);
        } else {
            storeUpdate(idxDescriptor, UpdateLogCache.CACHE_TYPE_INSERTS, 0);
        }
        // Wraps the int cd_ids in the CD_ID_ARRAY descriptor found above, using the session
        // connection.
        return new ARRAY(arraydesc, conn, cdIdArray);
    }

    /**
     * The structure argument is only tested for a LOB seed; the server request uses whatever the
     * shared requestData already holds, so callers must fill requestData first, as insertMolUc
     * does.
     */
    public static int[] insertMolMulti(final JCartIndexDescriptor idxDescriptor, final String structure,
                                       final String jcptName, boolean duplicateFiltering, final String hod) throws Exception {
        int[] cdIdArray = null;
        responseData.reset();
        // A seed becomes one row with empty fingerprints and no duplicate search.
        boolean mayBeLobSeed = JFunctions.mayBeLobSeed(structure);
        if (mayBeLobSeed) {
            duplicateFiltering = false;
            responseData.setFpsEmpty(requestData);
            return new int[]{insertSingleMolIntoJcTable(idxDescriptor, duplicateFiltering, hod)};
        }
        // One-element holder that receives the response array from the multi-structure form of
        // getMolProps.
        final InsertRespData[][] holder = new InsertRespData[1][];
        getMolProps(idxDescriptor, requestData, holder);
        final InsertRespData[] resp = holder[0];
        cdIdArray = new int[resp.length];
        // Each response is placed in responseData before the insert, because
        // insertSingleMolIntoJcTable reads only the shared field.
        for (int i = 0; i < resp.length; i++) {
            responseData = resp[i];
            cdIdArray[i] = insertSingleMolIntoJcTable(idxDescriptor, duplicateFiltering, hod);
        }
        return cdIdArray;
    }

    /**
     * Inserts the molecule held in responseData into a JChem table and returns its new cd_id, or
     * the negated cd_id of an existing duplicate.
     */
    public static int insertSingleMolIntoJcTable(final JCartIndexDescriptor idxDescriptor,
                                                 final boolean duplicateFiltering, final String hod) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("insertSingleMol: smiles=" + responseData.smilesOrSmarts + ", duplicateFiltering=" + duplicateFiltering + ", hod=" + hod);
        }
        if (duplicateFiltering) {
            final int dupId = perfectSearchForDuplicate(idxDescriptor, -1);
            if (dupId > -1) {
                responseData.invalid = 1;
                String message = MessageFormat.format("Structure is a duplicate of structure with {0}", "cd_id " + dupId);
                // hod null, or anything other than "true" in any letter case, only logs a warning.
                // Example: a duplicate with cd_id 17 returns -17 and writes no row; hod "TRUE"
                // throws DuplicateStructureException instead.
                if (hod == null || hod.compareToIgnoreCase("TRUE") != 0) {
                    JFunctions.trace(message, Level.WARNING);
                    return -1 * dupId;
                } else { // hod is set to true
                    throw new DuplicateStructureException(message);
                }
            }
        }

        return insertMolIntoJCTable(idxDescriptor);
    }

    /**
     * Each call uses up one value from the sequence named after the qualified index table with the
     * suffix _SQ.
     */
    public static int getNextFreeCdId(final JCartIndexDescriptor idxDescriptor) throws java.sql.SQLException {
        final StringBuffer sb = new StringBuffer("SELECT ");
        sb.append(idxDescriptor.getIdxTableQName()).append("_SQ.nextval FROM dual");
        final String sql = sb.toString();

        final PreparedStatement ps = JavaStoredProcSession.instance().prepareStatement(sql);
        ResultSet rset = null;
        try {
            rset = ps.executeQuery();
            rset.next();
            return rset.getInt(1);
        } finally {
            JavaStoredProcSession.instance().close(rset, ps);
        }
    }

    /**
     * Returns the cd_id stored for a base-table rid; the statement is prepared without the session
     * cache and closed here.
     */
    public static int getCdIdFromRowid(final JCartIndexDescriptor idxDescriptor, final String rowid) throws SQLException {
        ResultSet rset = null;
        PreparedStatement ps = JavaStoredProcSession.instance().prepareStatementNoCache(
                "SELECT cd_id FROM " + idxDescriptor.getIdxTableQName() + " WHERE rid = ?");
        try {
            ps.setString(1, rowid);
            rset = ps.executeQuery();
            rset.next();
            return rset.getInt(1);
        } finally {
            ps.close();
        }
    }

    /**
     * Writes the molecule in responseData as a new JChem-table row with cd_timestamp set to
     * SYSDATE and returns its cd_id. CLOB and BLOB structure columns are created empty and filled
     * after the insert, keyed by cd_id.
     */
    public static int insertMolIntoJCTable(final JCartIndexDescriptor idxDescriptor) throws Exception {
        int cdId;
        final int cdStructColType = idxDescriptor.getStructureColumnType();
        // Markush tables are handed to MarkushIndexTableDml, which skips the descriptor tables and
        // SQL building below.
        if (idxDescriptor.isMarkushIndex()) {
            IndexTableDml dml = new MarkushIndexTableDml(JavaStoredProcSession.instance(), idxDescriptor);
            cdId = dml.insert(responseData, "Unused");
            return cdId;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        if (logger.isDebugEnabled()) {
            StringBuffer logBuffer = new StringBuffer("insertMolIntoJCTable(...): ");
            logBuffer.append("qualifTblName=");
            logBuffer.append(idxDescriptor.getIdxTableQName());
            logBuffer.append(", flags=").append(responseData);
            logger.debug(logBuffer.toString());
        }
        // The structure bytes decide both the cd_structure placeholder and how it is bound; null
        // means the server returned no structure.
        byte[] cdStructureBytes = null;
        if (responseData.structure != null) {
            cdStructureBytes = responseData.structure.getBytes("ASCII");
        }
        cdId = getNextFreeCdId(idxDescriptor);
        final String internalStructPlaceHolder = getInternalStructPlaceHolder(idxDescriptor);
        final String internalStructColName = getInternalStructColName(idxDescriptor);
        StringBuffer colList = new StringBuffer();
        colList.append("cd_id, ").
                append("cd_structure, ").
                append(internalStructColName).
                append(", ").
                append("cd_formula, cd_molweight, cd_hash, ").
                append("cd_flags, cd_timestamp");

        for (int i = 0; i < responseData.fps.length; i++) {
            colList.append(", cd_fp" + (i + 1));
        }
        // Extra columns come in two groups, x columns first and then ct columns; the placeholders
        // and bound values below keep this order.
        addColumnNamesToColumnList(responseData.xColNamesAndValues, colList);
        addColumnNamesToColumnList(responseData.ctColNamesAndValues, colList);

        String qTableName = idxDescriptor.getIdxTableQName();
        StringBuffer sbuf = new StringBuffer("INSERT INTO ");
        sbuf.append(qTableName).
                append(" (").append(colList.toString()).append(") ");

        // CLOB or BLOB structures start as an empty LOB literal with no bound parameter. When the
        // bytes are null, every column type uses "?" and is bound with EMPTY_STRUCTURE_AS_BYTES.
        if (cdStructColType == java.sql.Types.CLOB && cdStructureBytes != null) {
            sbuf.append(" VALUES(?, empty_clob(), ");
        } else if (cdStructColType == java.sql.Types.BLOB && cdStructureBytes != null) {
            sbuf.append(" VALUES(?, empty_blob(), ");
        } else {
            sbuf.append(" VALUES(?, ?, ");
        }
        sbuf.append(internalStructPlaceHolder);
        // Placeholders for formula, molweight, hash and flags; cd_timestamp is filled by the
        // database.
        sbuf.append(", ?, ?, ?, ?, SYSDATE");
        for (int i = 0; i < responseData.fps.length; i++) {
            sbuf.append(", ?");
        }
        addPlaceHoldersToValueList(responseData.xColNamesAndValues, sbuf);
        addPlaceHoldersToValueList(responseData.ctColNamesAndValues, sbuf);
        sbuf.append(")");

        ps = JavaStoredProcSession.instance().prepareStatement(sbuf.toString());
        try {
            int paramIdx = 1;
            ps.setInt(paramIdx, cdId);
            paramIdx++;// parameter index incremented by other fields also

            if (cdStructureBytes == null) {
                ps.setBytes(paramIdx++, JccConfigConstants.EMPTY_STRUCTURE_AS_BYTES);
            } else {
                switch (cdStructColType) {
                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:
                        ps.setString(paramIdx++, responseData.structure);
                        break;

                    case java.sql.Types.CLOB:
                    case java.sql.Types.BLOB:
                        break; // empty_blob(), empty_clob() is used in this case, parameter index is unchanged !

                    default:
                        // For other column types, longer structures are bound as a stream of their
                        // exact length and shorter ones as a byte array.
                        if (cdStructureBytes.length > 2000) {
                            final ByteArrayInputStream bais = new ByteArrayInputStream(cdStructureBytes);
                            ps.setBinaryStream(paramIdx++, bais, cdStructureBytes.length);
                        } else {
                            ps.setBytes(paramIdx++, cdStructureBytes);
                        }
                }
            }
                // cd_smiles or cd_smarts depending on the index type

                if (internalStructPlaceHolder.equals("?")) {
                    // Binds the cd_smiles or cd_smarts value; skipped for an empty_blob() SMARTS,
                    // which shifts later indexes down by one.
                    setInternalStructValue(idxDescriptor, ps, paramIdx);
                    paramIdx++;
                }

                // formula
                ps.setString(paramIdx, responseData.formula);
                paramIdx++;

                // molWeight
                if (responseData.mass == null || responseData.mass.isNaN()) {
                    ps.setNull(paramIdx, java.sql.Types.FLOAT);
                } else {
                    ps.setFloat(paramIdx, responseData.mass.floatValue());
                }
                paramIdx++;

                // hashcode
                ps.setInt(paramIdx, responseData.hashCode);
                paramIdx++;

                // flags
                ps.setString(paramIdx, responseData.flags);
                paramIdx++;

                // fingerprints
                for (int ix = 0; ix < responseData.fps.length; ix++) {
                    ps.setInt(paramIdx++, responseData.fps[ix]);
                }

                // The bind order must match the two addPlaceHoldersToValueList calls: x values
                // first, then ct values.
                paramIdx = setColValuesOnPstmt(idxDescriptor, responseData.xColNamesAndValues, ps, paramIdx);
                paramIdx = setColValuesOnPstmt(idxDescriptor, responseData.ctColNamesAndValues, ps, paramIdx);
                ps.executeUpdate();

                // The row exists only after executeUpdate, so LOB content is written now by cd_id;
                // CHAR and VARCHAR were already bound directly.
                if (cdStructureBytes != null) {
                switch (cdStructColType) {
                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:
                        break;
                    case java.sql.Types.BLOB:
                        JCFunctionsBlob.loadBlobContent(qTableName, "cd_structure", cdStructureBytes, cdId);
                        break;
                    case java.sql.Types.CLOB:
                        JCFunctionsClob.insert(qTableName, "cd_structure", responseData.structure, cdId);
                        break;
                    default:
                        break;
                }
                }

                // A SMARTS longer than 4000 characters is loaded into the empty BLOB left by the
                // placeholder.
                if (!internalStructPlaceHolder.equals("?")) {
                    IndexTableDmlBase.loadColumnLob(responseData.smilesOrSmarts, java.sql.Types.BLOB, idxDescriptor.getIdxTableQName(), cdId, "cd_smarts");
                }

                // Only creates empty descriptor rows; unlike the index-table insert, updateMds is
                // not called here.
                insertMds(idxDescriptor, cdId);
        } catch (Throwable tbl) {
            // Any failure, not only SQL errors, is rethrown as an SQLException that names the
            // structure and the statement; for SQL errors invalidate is first called with the
            // statement text.
            tbl.printStackTrace();
            if (tbl instanceof SQLException) {
                JavaStoredProcSession.instance().invalidate(sbuf.toString());
            }
            throw new SQLException(tbl.getMessage() + " for " + responseData.structure +
                    " [Failed statement: `" + sbuf.toString() + "`]");
        } finally {
            try {
                JavaStoredProcSession.instance().close(null, ps);
            } catch (Throwable tbl1) {
                tbl1.printStackTrace();
            }
        }
        return cdId;
    }

    /**
     * Binds each [name, value] pair through ColumnTypeHandler starting at paramIdx and returns the
     * next free index. Example: paramIdx 12 with three pairs binds 12, 13 and 14 and returns 15; a
     * null array returns paramIdx unchanged.
     */
    public static int setColValuesOnPstmt(final JCartIndexDescriptor idxDescriptor, final String[][] colNamesAndValues,
                                          final PreparedStatement ps, int paramIdx) throws Exception {
        if (colNamesAndValues != null) {
            for (int ix = 0; ix < colNamesAndValues.length; ix++) {
                final String colName = colNamesAndValues[ix][0];
                final String stringValue = colNamesAndValues[ix][1];

                ColumnTypeHandler.setValue(
                        idxDescriptor.getDbSession(),
                        idxDescriptor.getIdxTableQName(),
                        idxDescriptor.getJcptName(),
                        idxDescriptor.isJChemTable(),
                        colName, stringValue, ps, paramIdx++);
            }
        }
        return paramIdx;
    }

    /**
     * Appends one ", ?" per pair and nothing for null; it must get the same array as the matching
     * column list and setColValuesOnPstmt call.
     */
    public static void addPlaceHoldersToValueList(final String[][] colNamesAndValues, final StringBuffer sbuf) {
        if (colNamesAndValues != null) {
            for (int i = 0; i < colNamesAndValues.length; i++) {
                sbuf.append(", ?");
            }
        }
    }

    /**
     * Appends ", name" for each pair in array order; the name goes into the SQL text as it is.
     */
    public static void addColumnNamesToColumnList(final String[][] colNamesAndValues, final StringBuffer colList) {
        if (colNamesAndValues != null) {
            for (int ix = 0; ix < colNamesAndValues.length; ix++) {
                colList.append(", " + colNamesAndValues[ix][0]);
            }
        }
    }

    /**
     * Creates a row with an empty BLOB in each descriptor table for cdId; the data is written
     * later by updateMds.
     */
    public static void insertMds(final JCartIndexDescriptor idxDescriptor, final int cdId) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("insertMds(" + idxDescriptor + ", " + cdId + "): responseData.mdFps=" + responseData.mdFps);
        }
        MdMetaData[] mdmda = idxDescriptor.getAllMdMetaData();
        // No descriptor metadata means there is nothing to insert.
        if (mdmda.length == 0) {
            return;
        }
        // Allocated with null entries so there is one slot per metadata entry; updateMds skips
        // null slots.
        if (responseData.mdFps == null) {
            responseData.mdFps = new byte[mdmda.length][];
        }
        if (logger.isDebugEnabled()) {
            logger.debug(responseData.mdFps == null ? "responseData.mdFps=null, " : "responseData.mdFps.length=" + responseData.mdFps.length);
        }
        for (int i = 0; i < mdmda.length; i++) {
            MdMetaData mdMetaData = mdmda[i];
            String mdName = mdMetaData.name;
            byte[] mdData = responseData.mdFps[i];
            String mdTable = MdMetaDataSupport.getMdTableNameByMdName(idxDescriptor.getAllMdMetaData(), mdName);
            if (logger.isDebugEnabled()) {
                logger.debug("insertMds(...): mdData.length=" + (mdData == null ? "[mdData is null]" : String.valueOf(mdData.length)));
            }
            // The table name comes from the metadata, so it is concatenated into the SQL; only
            // cd_id is bound.
            String sql = "INSERT INTO " + mdTable + " ( CD_ID, MD_DATA ) VALUES(?, empty_blob())";
            if (logger.isDebugEnabled()) {
                logger.debug("insertMds: sql=" + sql);
            }
            PreparedStatement ps = JavaStoredProcSession.instance().prepareStatement(sql);
            try {
                ps.setInt(1, cdId);
                ps.execute();
            } catch (SQLException sqlException) {
                if (logger.isErrorEnabled()) {
                    logger.error("Failing statement: " + sql);
                }
                throw sqlException;
            } finally {
                JavaStoredProcSession.instance().close(null, ps);
            }
        }
    }

    /**
     * Writes responseData.mdFps[i] into the BLOB of descriptor table i. The row is found by cdId
     * when rid is null, otherwise by the index-table rid. Slot i must match the i-th
     * getAllMdMetaData entry.
     */
    public static void updateMds(final JCartIndexDescriptor idxDescriptor, final String rid, final int cdId) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("updateMds: responseData=" + responseData);
        }
        if (responseData.mdFps == null) {
            return;
        }
        String cdIdSelector = null;
        // Example: a null rid gives WHERE cd_id = ? with cdId bound; a non-null rid gives WHERE
        // cd_id = (SELECT cd_id FROM the index table WHERE rid = ?) with the rid bound.
        if (rid == null) {
            cdIdSelector = "?";
        } else {
            cdIdSelector = "(SELECT cd_id FROM " + idxDescriptor.getIdxTableQName() + " WHERE rid = ?)";
        }
        MdMetaData[] mdmda = idxDescriptor.getAllMdMetaData();
        for (int i = 0; i < mdmda.length; i++) {
            MdMetaData mdMetaData = mdmda[i];
            String mdName = mdMetaData.name;
            byte[] mdData = responseData.mdFps[i];
            if (mdData == null) {
                continue;
            }
            String mdTable = MdMetaDataSupport.getMdTableNameByMdName(idxDescriptor.getAllMdMetaData(), mdName);
            // FOR UPDATE locks the row so its BLOB can be written through the result set.
            String sql = "SELECT md_data FROM " + mdTable + " WHERE cd_id = " + cdIdSelector + " FOR UPDATE";
            if (logger.isDebugEnabled()) {
                logger.debug("updateMds: sql=" + sql + ", mdData=" + mdData + ", rid=" + rid + ", cdId=" + cdId);
            }
            PreparedStatement ps = JavaStoredProcSession.instance().prepareStatement(sql);
            try {
                if (rid == null) {
                    ps.setInt(1, cdId);
                } else {
                    ps.setString(1, rid);
                }
                ResultSet rs = ps.executeQuery();
                // A missing row ends the whole method with a warning, so later descriptor tables
                // are not written either.
                if (!rs.next()) {
                    if (logger.isWarningEnabled()) {
                        logger.warning("SQL return nothing: " + sql);
                    }
                    return;
                }
                JCFunctionsBlob.writeStructureToBlob(rs, mdData);
            } finally {
                JavaStoredProcSession.instance().close(null, ps);
            }
        }
    }

    /**
     * Copies the fingerprint settings from the descriptor; callers do this before getMolProps so
     * the server computes fingerprints that fit the table's columns.
     */
    public static void fillInCommonRequestData(final JCartIndexDescriptor idxDescriptor,
                                               final InsertReqData requestData) throws Exception {
        requestData.fingerPrintProps = idxDescriptor.getFingerPrintProps();
        requestData.structuralFpColCount = idxDescriptor.getStructuralFpColCount();
    }

    /**
     * Single-structure form; returns the server response.
     */
    static InsertRespData getMolProps(final JCartIndexDescriptor idxDescriptor,
                                      final InsertReqData reqData) throws Exception {
        return getMolProps(idxDescriptor, reqData, (InsertRespData[][]) null);
    }

    /**
     * @param multiMolHolder arrayholder for results of multiple structure insertion (Batch mode)
     * @return not null, if it isn't a multiple structure insertion (Batch mode)
     * @throws Exception
     */
    public static InsertRespData getMolProps(final JCartIndexDescriptor idxDescriptor,
                                             final InsertReqData reqData, final InsertRespData[][] multiMolHolder) throws Exception {
        // Adds session and table information to reqData, then asks the remote Dml server for
        // properties. With multiMolHolder null, one response is returned; otherwise the server's
        // array is stored in multiMolHolder[0] and null is returned.
        reqData.userInfo = JavaStoredProcSession.instance().getSessionInfo();
        reqData.tableName = idxDescriptor.getIdxTableQName();
        reqData.isJChemTable = idxDescriptor.isJChemTable();
        reqData.propTableName = idxDescriptor.getJcptName();
        reqData.tableTimeStamp = idxDescriptor.getValidityTimestamp();
        reqData.mdMetaData = idxDescriptor.getAllMdMetaData();
        reqData.standardizerConfig = idxDescriptor.getStandardizerConfig();
        reqData.tableType = idxDescriptor.getTableType();
        if (multiMolHolder == null) {
            InsertRespData respData = getDml().createInsertData(reqData);
            if (logger.isDebugEnabled()) {
                logger.debug("reqData.structure=" + reqData.structure);
                logger.debug("respData.structure=" + respData.structure);
                logger.debug("respData.smilesOrSmarts=" + respData.smilesOrSmarts);
                logger.debug("respData.mdFps=" + respData.mdFps);
            }
            return respData;
        } else {
            InsertRespData[] resps = getDml().createMultiInsertData(reqData);
            if (logger.isDebugEnabled()) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < resps.length; i++) {
                    InsertRespData data = resps[i];
                    buffer.append("smiles[").append(i).append("]=").append(data.smilesOrSmarts).append(";");
                    logger.debug(buffer.toString());
                }
            }
            multiMolHolder[0] = resps;
            return null;
        }
    }

    /**
     * Inserts every structure read from column 1 of the query without duplicate filtering and
     * returns the cd_ids in row order. Badly formatted rows are skipped when
     * requestData.haltOnBadFormat is false, which insertMolUc sets before calling.
     */
    private static int[] insertMolPropsInBatch(final JCartIndexDescriptor idxDescriptor, final PreparedStatement pstmt, String flags) throws Exception {
        int count = 0;
        // Starts with room for two ids, and add grows the array by 4096 when it is full. Example:
        // 3 rows grow it to 4098 at the third id, and a trimmed copy of length 3 is returned.
        int[] ia = new int[2];
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            responseData.reset();
            String struct = JFunctions.readString(rs, 1);
            if (JFunctions.mayBeLobSeed(struct)) {
                responseData.setFpsEmpty(requestData);
            } else {
                try {
                    requestData.structure = struct;
                    responseData = getMolProps(idxDescriptor, requestData);
                } catch (Exception e) {
                    if (JavaStoredProcExceptionHandler.getFirstCauseOfType(e, StructureFormatException.class) != null) {
                        if (requestData.haltOnBadFormat) {
                            throw e;
                        } else {
                            continue;
                        }
                    } else {
                        throw e;
                    }
                }
            }
            // Filtering is off, so the result is always a newly assigned cd_id.
            int i = insertSingleMolIntoJcTable(idxDescriptor, false, "false");
            ia = add(ia, count++, i);
        }
        if (ia.length != count) {
            int[] nia = new int[count];
            System.arraycopy(ia, 0, nia, 0, count);
            ia = nia;
        }

        return ia;
    }

    /**
     * Stores i at position count, first copying into an array 4096 longer when the current one is
     * full; the caller must keep the returned array.
     */
    private static int[] add(int[] ia, int count, int i) {
        if (ia.length == count) {
            int[] nia = new int[ia.length + 4096];
            System.arraycopy(ia, 0, nia, 0, count);
            ia = nia;
        }
        ia[count] = i;
        return ia;
    }

    /**
     * Reads the declared display size of cd_smiles from the metadata of a query that returns no
     * rows (WHERE 1 = 2). Any SQLException, whatever its error code, yields 4000.
     */
    private static int getSmilesColLength(String qualifTblName) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuffer buffer = new StringBuffer("SELECT cd_smiles FROM ");
        buffer.append(qualifTblName).append(" WHERE 1 = 2");
        String sql = buffer.toString();
        pstmt = JavaStoredProcSession.instance().prepareStatement(sql);
        try {
            rs = pstmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            return rsmd.getColumnDisplaySize(1);
        } catch (SQLException sqlE) {
            if (sqlE.getErrorCode() == 904) {
                return 4000;// Oracle columntype String maximum length
            } else {
                return 4000;
            }
        } finally {
            JavaStoredProcSession.instance().close(rs, pstmt);
        }
    }

    /**
     * Updates an record in the index table.
     * But also after checking existence of duplicate if needed.
     */
    public static String updateMolIndexTable(
            final String oldValue, final String newValue,
            final String idxSchema, final String idxName, final String idxPartition,
            final String tblSchema, final String tblName,
            final String colName, final String colType,
            final String rid) throws Exception {
        // Nothing changes when the old and new values are both null or equal strings. Otherwise
        // errors are converted into the returned string by handleTopLevelError, and null means
        // success.
        if (oldValue == null && newValue == null) {
            return null;
        } else if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return null;
        }

        try {
            JCartIndexDescriptor idesc = JCartIndexDescriptor.get(JavaStoredProcSession.instance(), idxSchema, idxName, idxPartition, tblSchema, tblName, colName, colType);
            updateMolIndexTable(newValue, idesc, rid);
            return null;
        } catch (Exception exception) {
            return JavaStoredProcExceptionHandler.handleTopLevelError(exception);
        }
    }

    /**
     * Updates an record in the index table.
     * But also after checking existence of duplicate if needed.
     */
    public static void updateMolIndexTable(String newValue, final JCartIndexDescriptor idxDescriptor, final String rid) throws Exception {
        // Recomputes properties for the base-table row rid and rewrites its index-table row. As
        // with insert, a duplicate is kept in invalidatingException and thrown only after the row
        // is updated and the change logged.
        Exception invalidatingException = null;
        if (idxDescriptor.isJChemTable()) {
            return;
        }
        // cd_id is looked up first because the structure LOB and the update log are keyed by it.
        int cdId = getCdIdFromRowid(idxDescriptor, rid);
        responseData.reset();
        // sub type 1: fingerprint index
        if (idxDescriptor.getIdxSubType() == Indexing.IDX_SUBTYPE_FINGERPRINT) {
            // The fingerprint subtype sends the new value as a bit string and skips duplicate
            // filtering.
            fpRequestData.fpAsBitString = newValue;
            responseData = getDml().createInsertData(fpRequestData);
        } else {
            requestData.reset();
            requestData.structure = newValue;
            fillInCommonRequestData(idxDescriptor, requestData);
            if (JFunctions.mayBeLobSeed(newValue)) {
                responseData.setFpsEmpty(requestData);
            } else {
                responseData = getMolProps(idxDescriptor, requestData);
            }
            try {
                // Passing rid excludes this row's own entry from the duplicate hits.
                duplicateFilteringMaybe(idxDescriptor, rid);
            } catch (DuplicateStructureException dse) {
                responseData.invalid = 1;// the exception is thrown after the row is written
                invalidatingException = dse;
            }
        }
        // Markush indexes are updated by rid through MarkushIndexTableDml and return after
        // logging.
        if (idxDescriptor.isMarkushIndex()) {
            IndexTableDml dml = new MarkushIndexTableDml(JavaStoredProcSession.instance(), idxDescriptor);
            dml.update(responseData, rid);
            storeUpdate(idxDescriptor, UpdateLogCache.CACHE_TYPE_UPDATE, cdId);
            return;
        }        
        final String internalStructPlaceHolder = getInternalStructPlaceHolder(idxDescriptor);
        final String internalStructColName = getInternalStructColName(idxDescriptor);
        final StringBuffer stmt_buf = new StringBuffer();
        // SET order is: text structure column, formula, molweight, hash, invalid, flags,
        // cd_structure, fingerprints, ct columns, then rid in WHERE. The binding below follows
        // this order exactly, including invalid before flags.
        stmt_buf.append("UPDATE " + idxDescriptor.getIdxTableQName()
                + " SET " + internalStructColName + " = " + internalStructPlaceHolder + ", cd_formula = ?, cd_molweight = ?, ");
        stmt_buf.append("cd_hash = ?, cd_invalid = ?, cd_flags = ?, ");
        stmt_buf.append("cd_structure = " + IndexTableDmlBase.getPlaceHolder(idxDescriptor.getStructureColumnType()) + " ");
        for (int i = 0; i < responseData.fps.length; i++) {
            stmt_buf.append(", cd_fp" + (i + 1) + " = ?");
        }
        addPlaceHoldersToSetList(responseData.ctColNamesAndValues, stmt_buf);
        stmt_buf.append(" WHERE rid = ?");
        PreparedStatement ps = null;
        ps = JavaStoredProcSession.instance().prepareStatement(stmt_buf.toString());
        try {
            int paramIdx = 1;
            if (internalStructPlaceHolder.equals("?")) {
                setInternalStructValue(idxDescriptor, ps, paramIdx);
                paramIdx++;
            }
            // formula
            ps.setString(paramIdx, responseData.formula);
            paramIdx++;
            // molWeight
            if (responseData.mass == null || responseData.mass.isNaN()) {
                ps.setNull(paramIdx, java.sql.Types.FLOAT);
            } else {
                ps.setFloat(paramIdx, responseData.mass.floatValue());
            }
            paramIdx++;
            // hashcode
            ps.setInt(paramIdx, responseData.hashCode);
            paramIdx++;
            // invalid 0 = valid 1 = invalid
            ps.setInt(paramIdx, 0);
            paramIdx++;
            // flags
            ps.setString(paramIdx, responseData.flags);
            paramIdx++;
            // cd_structure
            String structure = null;
            // Same rule as insert: cd_structure gets the full text only when the SMILES/SMARTS
            // value is null or over 4000 characters; otherwise null is passed.
            if (responseData.smilesOrSmarts == null || responseData.smilesOrSmarts.length() > 4000) {
                structure = responseData.structure;
            }

            paramIdx = IndexTableDmlBase.setSqlValueForColumn(structure, idxDescriptor.getStructureColumnType(), ps, paramIdx);
            for (int ix = 0; ix < responseData.fps.length; ix++) {
                ps.setInt(paramIdx++, responseData.fps[ix]);
            }
            paramIdx = setColValuesOnPstmt(idxDescriptor, responseData.ctColNamesAndValues, ps, paramIdx);
            // rid is the last parameter, for WHERE rid = ?.
            ps.setString(paramIdx++, rid);
            ps.execute();
            // A SMARTS over 4000 characters is written into its BLOB by rid, while cd_structure is
            // loaded by cdId.
            if (!internalStructPlaceHolder.equals("?")) {
                updateInternalStructBlob(idxDescriptor, rid);
            }
            IndexTableDmlBase.loadColumnLob(structure, idxDescriptor.getStructureColumnType(), idxDescriptor.getIdxTableQName(), cdId, "cd_structure");
            // A non-null rid with cdId -1 makes updateMds find the descriptor rows through the rid
            // subquery.
            updateMds(idxDescriptor, rid, -1);
        } catch (Exception exc) {
            JFunctions.trace("Statement " + stmt_buf + " failed.", Level.SEVERE);
            throw exc;
        } finally {
            try {
                JavaStoredProcSession.instance().close(null, ps);
            } catch (Exception e) {
            }
        }
        // Logged outside the try, so a failed statement records no change.
        storeUpdate(idxDescriptor, UpdateLogCache.CACHE_TYPE_UPDATE, cdId);
        if (responseData.invalid == 1 && invalidatingException != null) {
            throw invalidatingException;
        }
    }

    /**
     * Runs the rid-based duplicate check only when the property table enables duplicateFiltering
     * for this index. If exclusiveDuplicateFiltering is also on, a lock is taken first so
     * concurrent sessions check one after another.
     */
    private static void duplicateFilteringMaybe(final JCartIndexDescriptor idxDescriptor,
                                                final String rowidToUpdate) throws Exception {
        boolean dupFilt = JcMetaDataFunctions.getJspInstance().getJChemPropertyForIndex(idxDescriptor.getJcptName(), idxDescriptor.getIdxTableQName(), false/*lock*/, "duplicateFiltering").
                equalsIgnoreCase("true");
        if (dupFilt) {
            boolean exclusiveDupFilter = JcMetaDataFunctions.getJspInstance().getJChemPropertyForIndex(idxDescriptor.getJcptName(), idxDescriptor.getIdxTableQName(), false/*lock*/, "exclusiveDuplicateFiltering").
                    equalsIgnoreCase("true");
            if (exclusiveDupFilter) {
                dupFilterLock(idxDescriptor);
            }
            perfectSearchForIdxTable(idxDescriptor, rowidToUpdate);
        }
    }

    /**
     * Locks the master-table row named by index schema, index name and ".idxTable" with SELECT ...
     * FOR UPDATE. An Oracle row lock lasts until the transaction ends, so closing the result set
     * here does not release it, and another session asking for the same row waits.
     */
    private static void dupFilterLock(final JCartIndexDescriptor idxDescriptor) throws Exception {
        // get lock for row, others wait
        String sql = "select prop_value from "
                + JcMetaDataFunctions.getJspInstance().getMasterIdxTableName(idxDescriptor.getIndexSchemaName())
                + " where prop_name = ? for update";

        String param = null;
        ResultSet rset = null;
        PreparedStatement pstmt = JavaStoredProcSession.instance().prepareStatement(sql);
        try {
            param = idxDescriptor.getIndexSchemaName() + "." + idxDescriptor.getIndexName() + ".idxTable";
            pstmt.setString(1, param);
            rset = pstmt.executeQuery();
        } catch (SQLException sqlException) {
            JFunctions.trace("Failing statement: `" + sql + "` ?1 =" + param, Level.SEVERE);
            throw sqlException;
        } finally {
            JavaStoredProcSession.instance().close(rset, pstmt);
        }
    }

    /**
     * Appends ", name = ?" for each pair in UPDATE statements; the values are bound later by
     * setColValuesOnPstmt with the same array.
     */
    private static void addPlaceHoldersToSetList(final String[][] ctColNamesAndValues, final StringBuffer stmt_buf) {
        if (ctColNamesAndValues != null) {
            for (int i = 0; i < ctColNamesAndValues.length; i++) {
                String[] nv = ctColNamesAndValues[i];
                stmt_buf.append(", ").append(nv[0]).append(" = ?");
            }
        }
    }

    public static int updateMol(String newStr, String tblName, int id, String JCPName, String options) throws Exception {
        return updateMolJCTable(newStr, tblName, id, JCPName, options, false);
    }

    /**
     * Rewrites the JChem-table row with cd_id id. Returns 0 on success or on a Markush update, and
     * 1 when loading a BLOB or CLOB structure reports false. Returns the negated cd_id of a
     * duplicate when haltOnDuplicate is set to something other than TRUE.
     */
    public static int updateMolJCTable(String newStr, String tableName, int id, String jcpName, String options, boolean blob) throws Exception {
        JCartIndexDescriptor idxDescriptor = JCartIndexDescriptor.get(JavaStoredProcSession.instance(), tableName, jcpName);
        int cdStructColType = idxDescriptor.getStructureColumnType();
        // check tablename - version
        JFunctions.checkTableVersion(JavaStoredProcSession.instance(), idxDescriptor.getJcptName(), idxDescriptor.getIdxTableQName().toUpperCase());

        requestData.reset();
        requestData.structure = newStr;

        fillInCommonRequestData(idxDescriptor, requestData);

        final String[] allowedOptions = new String[]{
                "flags", "haltOnDuplicate",
        };
        CxOptions jcOptions = new CxOptions(allowedOptions, options);
        String flags = jcOptions.getStringValue("flags");
        final String hod = jcOptions.getStringValue("haltOnDuplicate");
        responseData.reset();
        if (JFunctions.mayBeLobSeed(newStr)) {
            responseData.setFpsEmpty(requestData);
        } else {
            responseData = getMolProps(idxDescriptor, requestData);
        }
        // Only the property-table setting turns filtering on here; this method takes no dupChk
        // argument.
        boolean duplicateFiltering = idxDescriptor.getBooleanJChemProperty("duplicateFiltering");
        if (duplicateFiltering) {
            // Passing id keeps this row itself out of the hits.
            int dupId = perfectSearchForDuplicate(idxDescriptor, id);
            if (dupId > -1) {
                responseData.invalid = 1;
                String message = MessageFormat.format("Structure is a duplicate of structure with {0}", "cd_id " + dupId);
                // Unlike insertSingleMolIntoJcTable, a null haltOnDuplicate throws; only a
                // non-null value other than "true" logs and returns -dupId. Example: hod "false"
                // with a duplicate at cd_id 8 returns -8.
                if (hod != null && hod.compareToIgnoreCase("TRUE") != 0) {
                    JFunctions.trace(message, Level.WARNING);
                    return -1 * dupId;
                }
                throw new DuplicateStructureException(message);
            }
        }
        // Markush tables are updated by cd_id through MarkushIndexTableDml and return 0.
        if (idxDescriptor.isMarkushIndex()) {
            IndexTableDml dml = new MarkushIndexTableDml(JavaStoredProcSession.instance(), idxDescriptor);
            dml.update(responseData, id);
            storeUpdate(idxDescriptor, UpdateLogCache.CACHE_TYPE_UPDATE, id);
            return 0;
        }                
        final String internalStructPlaceHolder = getInternalStructPlaceHolder(idxDescriptor);
        final String internalStructColName = getInternalStructColName(idxDescriptor);
        StringBuffer sbuf = new StringBuffer("UPDATE ");
        sbuf.append(idxDescriptor.getIdxTableQName())
                .append(" SET cd_timestamp = SYSDATE, " + internalStructColName + " = " + internalStructPlaceHolder + ", ");
        // CLOB and BLOB structures are reset to empty locators and filled after the update; other
        // types bind a parameter.
        if (cdStructColType == java.sql.Types.CLOB) {
            sbuf.append(" cd_structure = empty_clob(), ");
        } else if (cdStructColType == java.sql.Types.BLOB) {
            sbuf.append(" cd_structure = empty_blob(), ");
        } else {
            sbuf.append(" cd_structure = ?, ");
        }
        sbuf.append("cd_formula = ?, cd_molweight = ?, ");
        sbuf.append("cd_hash = ?, ");
        sbuf.append("cd_flags = ?");
        int fpCount = responseData.fps.length;
        for (int i = 0; i < fpCount; i++) {
            sbuf.append(", cd_fp" + (i + 1) + " = ?");
        }
        addPlaceHoldersToSetList(responseData.ctColNamesAndValues, sbuf);
        // cd_id is bound last, after all SET values.
        sbuf.append(" WHERE cd_id = ?");
        PreparedStatement ps = null;
        ps = JavaStoredProcSession.instance().prepareStatement(sbuf.toString());
        try {
            int paramIdx = 1;
            if (internalStructPlaceHolder.equals("?")) {
                setInternalStructValue(idxDescriptor, ps, paramIdx);
                paramIdx++;
            }
            // structure
            String comprStructure = responseData.structure;
            // The structure returned by the server is preferred over the caller's text.
            if (comprStructure != null) {
                newStr = comprStructure;
            }

            // The bytes are needed both for binary binding and for the BLOB load after the update.
            byte[] newStructBytes = newStr.getBytes("ASCII");
            switch (cdStructColType) {
                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:
                    ps.setString(paramIdx++, newStr);
                    break;

                case java.sql.Types.CLOB:
                case java.sql.Types.BLOB:
                    break; // empty_blob(), empty_clob() is used in this case, parameter index is unchanged !

                default:
                    // Same rule as insert: longer structures are streamed with their exact length.
                    if (newStructBytes.length > 2000) {
                        ByteArrayInputStream bais = new ByteArrayInputStream(newStructBytes);
                        ps.setBinaryStream(paramIdx++, bais, newStructBytes.length);
                    } else {
                        ps.setBytes(paramIdx++, newStructBytes);
                    }
            }
            // formula
            ps.setString(paramIdx, responseData.formula);
            paramIdx++;
            // molWeight
            if (responseData.mass == null || responseData.mass.isNaN()) {
                ps.setNull(paramIdx, java.sql.Types.FLOAT);
            } else {
                ps.setFloat(paramIdx, responseData.mass.floatValue());
            }
            paramIdx++;
            // hashcode
            ps.setInt(paramIdx, responseData.hashCode);
            paramIdx++;

            // flags
            flags = responseData.flags;
            // The flags option parsed from options is replaced here by the value the server
            // computed.
            ps.setString(paramIdx, flags);
            paramIdx++;

            for (int ix = 0; ix < responseData.fps.length; ix++) {
                ps.setInt(paramIdx++, responseData.fps[ix]);
            }
            paramIdx = setColValuesOnPstmt(idxDescriptor, responseData.ctColNamesAndValues, ps, paramIdx);
            ps.setInt(paramIdx++, id);
            ps.executeUpdate();

            // LOB content is written only after executeUpdate, when the row holds empty locators.
            switch (cdStructColType) {
                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:
                    break;
                case java.sql.Types.BLOB:
                    if (!JCFunctionsBlob.loadBlobContent(idxDescriptor.getIdxTableQName(), "cd_structure", newStructBytes, id)) {
                        return 1;
                    }
                    break;
                case java.sql.Types.CLOB:
                    if (!JCFunctionsClob.update(idxDescriptor.getIdxTableQName(), "cd_structure", newStr, id)) {
                        return 1;
                    }
                    break;
                default:
                    break;
            }
            if (!internalStructPlaceHolder.equals("?")) {
                IndexTableDmlBase.loadColumnLob(responseData.smilesOrSmarts, java.sql.Types.BLOB, idxDescriptor.getIdxTableQName(), id, "cd_smarts");
            }
        } catch (Exception e) {
            JFunctions.trace("Statement " + sbuf + " failed: newStr=" + newStr + ", tblName=" + idxDescriptor.getIdxTableQName() + ", id=" + id
                    + ", JCPName=" + idxDescriptor.getJcptName(), Level.SEVERE);
            // For SQL errors, invalidate is called with the statement text before the exception is
            // rethrown unchanged.
            if (e instanceof SQLException) {
                JavaStoredProcSession.instance().invalidate(sbuf.toString());
            }
            throw e;
        } finally {
            JavaStoredProcSession.instance().close(null, ps);
        }
        storeUpdate(idxDescriptor, UpdateLogCache.CACHE_TYPE_UPDATE, id);
        return 0;
    }

    /**
     * Removes the index-table row for base-table rid together with its descriptor rows, then logs
     * the delete by cd_id. JChem tables, and rids not found in the index table, are left alone
     * with no log entry.
     */
    public static void deleteMolFromIndexTable(String idxSchema, String idxName, String idxPartition,
                                               String tblSchema, String tblName, String rid) throws Exception {
        JCartIndexDescriptor idxDescriptor = JCartIndexDescriptor.get(JavaStoredProcSession.instance(),
                idxSchema, idxName, idxPartition, tblSchema, tblName, null, null);

        if (idxDescriptor.isJChemTable()) {
            return;
        }
        final String sql_query = "SELECT cd_id FROM " + idxDescriptor.getIdxTableQName() + " WHERE rid = ?";
        int cdId = -1;
        PreparedStatement ps = null;
        ResultSet rset = null;
        ps = JavaStoredProcSession.instance().prepareStatementNoCache(sql_query);
        try {
            ps.setString(1, rid);
            rset = ps.executeQuery();
            if (rset.next()) {
                cdId = rset.getInt(1);
            } else {
                // Not found
                return;
            }
        } finally {
            ps.close();
        }
        // Descriptor rows are removed first because deleteMds finds them through the index-table
        // row's rid, which is gone after the DELETE below.
        deleteMds(idxDescriptor, rid);
        final String sql = "DELETE FROM " + idxDescriptor.getIdxTableQName() + " WHERE rid = ?";
        ps = JavaStoredProcSession.instance().prepareStatementNoCache(sql);
        try {
            ps.setString(1, rid);
            ps.execute();
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
        }
        // Logged with the cd_id read before the row was deleted.
        storeUpdate(idxDescriptor, UpdateLogCache.CACHE_TYPE_DELETE, cdId);
    }

    /**
     * Deletes the row for this rid from each descriptor table, using a subquery on the index
     * table.
     */
    private static void deleteMds(final JCartIndexDescriptor idxDescriptor, final String rid) throws Exception {
        // Returns without deleting when the shared responseData has no mdFps; delete computes no
        // properties, so the value is whatever the last operation left there.
        if (responseData.mdFps == null) {
            return;
        }
        String subSelect = "SELECT cd_id FROM " + idxDescriptor.getIdxTableQName() + " WHERE rid = ?";
        MdMetaData[] mdmda = idxDescriptor.getAllMdMetaData();
        for (int i = 0; i < mdmda.length; i++) {
            MdMetaData mdMetaData = mdmda[i];
            String mdName = mdMetaData.name;
            byte[] mdData = responseData.mdFps[i];
            String mdTable = MdMetaDataSupport.getMdTableNameByMdName(idxDescriptor.getAllMdMetaData(), mdName);
            // Example: each table runs DELETE FROM the descriptor table WHERE cd_id = (SELECT
            // cd_id FROM the index table WHERE rid = ?) with the rid bound.
            String sql = "DELETE FROM " + mdTable + " WHERE cd_id = (" + subSelect + ")";
            PreparedStatement ps = JavaStoredProcSession.instance().prepareStatement(sql);
            try {
                ps.setString(1, rid);
                ps.execute();
            } finally {
                JavaStoredProcSession.instance().close(null, ps);
            }
        }
    }

    /**
     * Deletes the JChem-table rows matched by condition, which is appended as it is after the
     * table name. For example, "WHERE cd_id = 5" gives DELETE on the table WHERE cd_id = 5. Logs
     * one bulk delete with cd_id -1 and returns 0.
     */
    public static int deleteMol(String tblName, String condition, String jcptName) throws Exception {
        JCartIndexDescriptor idxDescriptor = JCartIndexDescriptor.get(JavaStoredProcSession.instance(), tblName, jcptName);
        // check tablename - version
        JFunctions.checkTableVersion(JavaStoredProcSession.instance(), idxDescriptor.getJcptName(), idxDescriptor.getIdxTableQName().toUpperCase());

        final StringBuffer sbuf = new StringBuffer("DELETE " + idxDescriptor.getIdxTableQName() + " " + condition);
        PreparedStatement ps = null;
        ps = JavaStoredProcSession.instance().prepareStatement(sbuf.toString());
        try {
            ps.execute();
        } catch (SQLException sqlE) {
            JavaStoredProcSession.instance().invalidate(sbuf.toString());
            if (logger.isErrorEnabled()) {
                logger.error("Failing statement: " + sbuf.toString());
            }
            throw sqlE;
        } finally {
            JavaStoredProcSession.instance().close(null, ps);
        }
        storeUpdate(idxDescriptor, UpdateLogCache.CACHE_TYPE_DELETES, -1);
        return 0;
    }

    /**
     * Hands the change to updateLogProcessor together with the session connection; bulk entries
     * carry cd_id 0 or -1.
     */
    public static void storeUpdate(final JCartIndexDescriptor idxDescriptor, final byte updateType, final int cdId) throws Exception {
        updateLogProcessor.addLog(JavaStoredProcSession.instance().getConnection(), idxDescriptor, updateType, cdId);
    }

    /**
     * Drops the buffered log entries for one update-log table.
     */
    public static void removeLog(String updateLogTableName) {
        updateLogProcessor.removeLogBuffer(updateLogTableName);
    }

    /**
     * Returns null when the SMILES is longer than the declared cd_smiles size. Example: a
     * 4500-character SMILES with a 4000-character column returns null; null input is returned
     * unchanged.
     */
    public static String checkSmiles(String smiles, String qTableName) throws Exception {
        if (smiles != null) {
            if (smiles.length() > getSmilesColLength(qTableName)) {
                return null;
            }
        }
        return smiles;
    }

    /**
     * Looked up through RmiDirectory on every call; all property computation and insertability
     * checks go through this server.
     */
    private static Dml getDml() throws Exception {
        return (Dml) RmiDirectory.instance().getServer("DmlServer");
    }

    /**
     * Prints true, since the elements of a new array start out null.
     */
    public static void main(String[] args) throws ParseException {
        final byte[][] holder = new byte[1][];
        System.err.println(holder[0] == null);
    }

    /**
     * Returns 1 if the Dml server accepts the structure for the table type of the index on the
     * given column, else 0; a null schema means the session's real user.
     */
    public static int isInsertable(String structure, String schemaName, String tableName, String columnName) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("structure=" + structure + ", schemaName=" + schemaName + "tableName=" + tableName);
        }
        DbSession dbSession = JavaStoredProcSession.getCurrent();
        String usedSchemaName = schemaName;
        if (usedSchemaName == null) {
            usedSchemaName = dbSession.getRealUser();
        }
        // Resolves the owner schema and name of the index on the column; if there is no index, an
        // IllegalArgumentException is thrown.
        String[] idxTblQName = JcMetaDataFunctions.getJspInstance().getIdxSchemaAndName(usedSchemaName, tableName, columnName, dbSession.getJccOwner());
        if (idxTblQName == null) {
            throw new IllegalArgumentException("No index defined on table.");
        }
        JCartIndexDescriptor iDesc = JCartIndexDescriptor.get(dbSession, idxTblQName[0], idxTblQName[1], null);
        int tableType = iDesc.getTableType();
        if (getDml().isInsertable(structure, tableType)) {
            return 1;
        }
        return 0;
    }
}
