/*
 * Represents one row of a structure index table, identified by rid, and lazily resolves the
 * structure bytes a search compares against. It prefers the internal structure column in the index
 * table and falls back to the original column value. getTarget caches the result.
 * isTargetFromIndex and getStructureType call getTarget first because getRealTarget sets
 * targetFromIndex and structureType as side effects. The remaining methods read fingerprints,
 * molecular descriptor data or chemical term values from the same row, matched on the rowid or rid
 * column.
 */
package beldetia.jchem.cartridge.oresident.nonidxscan;

import beldetia.jchem.cartridge.IndexTableStruct;
import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.jctable.ColumnTypeHandler;
import beldetia.jchem.cartridge.oresident.JccConfigConstants;
import beldetia.util.CxOptions;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.structs.MdMetaDataSupport;
import beldetia.jchem.cartridge.tunnel.search.MdScreenParams;
import beldetia.jchem.cartridge.tunnel.search.ScreenParams;
import beldetia.jchem.cartridge.util.JCartLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

public class IdxBasedTarget {
    
    private static final JCartLogger logger = JCartLogger.getLogger(IdxBasedTarget.class);
    
    private JCartIndexDescriptor jccIdxDesc;
    /**
     * The structure value from the indexed column itself. getRealTarget can replace it with
     * cd_structure on legacy JChem tables.
     */
    private byte[] originalTarget;
    private String rid;
    private String rowidColName;
    // cached values
    private byte[] target = JccConfigConstants.UNINITIALIZED_BYTEARRAY;
    /**
     * Stays true unless the resolved target came from the original column value or was blanked out
     * as empty.
     */
    private boolean targetFromIndex = true;
    /**
     * Starts as the table type and is set to 2 only when the tableType 3 fallback column supplies
     * the structure.
     */
    private int structureType;

    public IdxBasedTarget(JCartIndexDescriptor jccIdxDesc, byte[] originalTarget, String rid) throws Exception {
        this.jccIdxDesc = jccIdxDesc;
        this.originalTarget = originalTarget;
        this.rid = rid;
        // JChem tables are matched on Oracle's rowid pseudo-column, while other index tables store
        // the row id in a rid column.
        rowidColName = jccIdxDesc.isJChemTable() ? "rowid" : "rid";
        structureType = getJccIdxDesc().getTableType();
        
    }

    public JCartIndexDescriptor getJccIdxDesc() {
        return jccIdxDesc;
    }
    
    public byte[] getOriginalTarget() {
        return originalTarget;
    }

    public String getRid() {
        return rid;
    }

    public byte[] getTarget() throws Exception {
        // An identity check, not Arrays.equals, so only the untouched sentinel triggers
        // resolution.
        if (target == JccConfigConstants.UNINITIALIZED_BYTEARRAY) {
            target = getRealTarget();
        }
        return target;
    }

    public boolean isTargetFromIndex() throws Exception {
        getTarget();
        if (logger.isDebugEnabled()) logger.debug("targetFromIndex=" + targetFromIndex);
        return targetFromIndex;
    }

    /**
     * As a side effect, this method may also set the correct structureType value too.
     * Tries to obtain structure string from index, but fall back to column value.
     * Returns null if cannot obtain the target string.
     * 
     * @return the structure string, or null in case of invalid structure
     * @throws Exception 
     */
    private byte[] getRealTarget() throws Exception {
        final int tableType = jccIdxDesc.getTableType();
        final int structureColumnType = jccIdxDesc.getStructureColumnType();
        // Misc column 0 of the layout holds the internal structure.
        String internalStructColName = getMiscColName(tableType, structureColumnType, 0, jccIdxDesc.isJChemTable());
        // Working with legacy index table: no need to lookup for internal structure column
        boolean legacyJChem = jccIdxDesc.isJChemTable() && jccIdxDesc.getColName().equals(internalStructColName);
        // A legacy JChem table is one whose indexed column is itself the internal structure
        // column, so the value can be used without a lookup.
        if (logger.isDebugEnabled()) logger.debug("jccIdxDesc.getColName()=" + jccIdxDesc.getColName() + ", internalStructColName=" + internalStructColName
                + ", structureColumnType=" + structureColumnType);
        if (legacyJChem) {
            // Column has a default value " " which we should interpret as null.
            if (originalTarget == null) {
                // With no column value, cd_structure is read directly and the cd_invalid flag is
                // not checked.
                byte[] struc = getColByRowid("cd_structure", false);
                if (struc == null) {
                    target = null;
                }
                else {
                    targetFromIndex = false;
                    originalTarget = struc;
                    target = struc;
                }
            }
            else if (Arrays.equals(originalTarget, " ".getBytes())) {
                // A value of exactly one space counts as no structure.
                target = null;
            }
            else {
                target = originalTarget;
            }
        }
        else {
            // A null column value gives a null target without any table lookup.
            if (originalTarget == null) {
                target = null;
            } 
            else {
                if (rid != null) {
                    try {
                        // Only non-JChem tables check cd_invalid. When the flag is 1,
                        // InvalidStructureException jumps to the catch below.
                        byte[] internalStruct = getColByRowid(internalStructColName, !jccIdxDesc.isJChemTable());
                        // For tableType 3 an empty internal column is retried with misc column 1.
                        // A hit there marks the structure as type 2.
                        if (internalStruct == null && tableType == 3) {
                            // No match found: falling back to the next misc column
                            internalStruct = getColByRowid(getMiscColName(tableType, structureColumnType, 1, jccIdxDesc.isJChemTable()), !jccIdxDesc.isJChemTable());
                            if (internalStruct != null) {
                                structureType = 2;
                            }
                        }
                        if (internalStruct == null) {
                            // No internal structure was stored, so the original column value is
                            // used and reported as not coming from the index.
                            target = originalTarget;
                            targetFromIndex = false;
                        }
                        else if (internalStruct.length == 0 || JFunctions.isSpace(internalStruct)) {
                            // Possible internal structure column values: " ",  null, ""
                            target = null;
                            // An empty or all-space internal value counts as an empty structure.
                            // The target becomes null, not the original value.
                            targetFromIndex = false;
                        }
                        else {
                            target = internalStruct;
                        }
                    }
                    catch (InvalidStructureException ise) { 
                        // A row flagged invalid yields a null target, but targetFromIndex stays
                        // true because the index decided it.
                        target = null;
                        targetFromIndex = true;
                    }                                        
                }
            }
        }
            
        return target;
    }

    private String getMiscColName(int tableType, int structureColumnType, final int i, boolean isJChemTable) {
        // Returns the column name of the i-th misc column definition for this table type,
        // structure column type and JChem flag.
        return (IndexTableStruct.getMiscColumnDefs(tableType, structureColumnType, isJChemTable))[i].colName;
    }

    public byte[] getColByRowid(String colName, boolean checkInvalid) throws Exception {
        // Table type 4 never reads a column, so callers always get null, and getRealTarget treats
        // that as no internal structure.
        if (jccIdxDesc.getTableType() == 4)  {
            // no column is read for this table type
            return null;
        }
        String sql;
        // With checkInvalid, cd_invalid is selected as the second column, so a row with value 1
        // raises InvalidStructureException instead of returning data.
        if (checkInvalid) {
            sql = "SELECT " + colName + ",cd_invalid FROM " + jccIdxDesc.getIdxTableQName() + " WHERE " + rowidColName + " = ?";
        }
        else {
            sql = "SELECT " + colName + " FROM " + jccIdxDesc.getIdxTableQName() + " WHERE " + rowidColName + " = ?";
        }
        if (logger.isDebugEnabled()) logger.debug("getColByRowid: " + sql);
        PreparedStatement ps = null;
        ResultSet rset = null;
        ps = JavaStoredProcSession.instance().prepareStatement(sql);
        try {
            ps.setString(1, rid);
            rset = ps.executeQuery();
            rset.next();
            if (checkInvalid && rset.getInt(2) == 1) {
                String errmsg = "getColByRowid: invalid structure, returning null";
                if (logger.isDebugEnabled()) logger.debug(errmsg);
                throw new InvalidStructureException(errmsg);
            }
            // Reads column 1 as bytes. A SQL NULL comes back as null, which getRealTarget treats
            // as no stored structure.
            byte[] o = JFunctions.readBytes(rset, 1);
            if (logger.isDebugEnabled()) logger.debug("getColByRowid: returning=" + o);
            return o;
        } finally {
            // The statement and result set are released in finally, so the session's resources are
            // freed even when the invalid-structure exception is thrown.
            JavaStoredProcSession.instance().close(rset, ps);
            ps = null;
        }
    }
    
    public int[] getFingerprintsFromTable() throws Exception {
        int[] fpProps = getJccIdxDesc().getFingerPrintProps();
        // One int holds 32 fingerprint bits. For example, a 512-bit fingerprint gives 16 ints read
        // from columns cd_fp1 through cd_fp16.
        int[] fp_t = new int[fpProps[0] / 32];
        //
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("SELECT ");
        // Builds a comma-separated list of cd_fp1 to cd_fpN, so column i+1 maps to array slot i
        // when read back.
        for (int i = 0; i < fp_t.length; ++i) {
            if (i > 0) sbuf.append(",");
            sbuf.append("cd_fp" + (i + 1));
        }
        sbuf.append(" FROM ");
        sbuf.append(getJccIdxDesc().getIdxTableQName());
        sbuf.append(" WHERE " + rowidColName + " = ?");
        //
        ResultSet rset = null;
        PreparedStatement ps = JavaStoredProcSession.instance().prepareStatement(sbuf.toString());
        try {
            ps.setString(1, rid);
            rset = ps.executeQuery();
            rset.next();
            for (int i = 0; i < fp_t.length; ++i) {
                fp_t[i] = rset.getInt(i + 1);
            }
        }
        finally {
            JavaStoredProcSession.instance().close(rset, ps);
            rset = null;
            ps = null;
        }
        return fp_t;
    }

    public byte[] getMdFingerprintsFromTable(CxOptions cxOptions) throws Exception {
        String molDescName = cxOptions.getStringValue("descriptorName");
        // Finds the descriptor table for the descriptor named in the options. That table is joined
        // to the index table on CD_ID to fetch MD_DATA for this row.
        String mdTableName = MdMetaDataSupport.getMdTableNameByMdName(getJccIdxDesc().getAllMdMetaData(), molDescName);
        String idxTblQName = getJccIdxDesc().getIdxTableQName();
        
        StringBuffer sqlBuffer = new StringBuffer("");        
        sqlBuffer.append("SELECT ").append(mdTableName).append(".MD_DATA FROM ");
        sqlBuffer.append(idxTblQName).append(", ").append(mdTableName);
        sqlBuffer.append(" WHERE ").append(idxTblQName).append(".").append(rowidColName).append("=?");
        sqlBuffer.append(" AND ").append(idxTblQName).append(".CD_ID=");
        sqlBuffer.append(mdTableName).append(".CD_ID");

        byte[] result;
        ResultSet rs = null;
        PreparedStatement ps = JavaStoredProcSession.instance().prepareStatement(sqlBuffer.toString());    
        try { 
            ps.setString(1, rid);
            rs = ps.executeQuery();
            // An index row without a matching descriptor row is an error, not a null result.
            if (rs.next() == false) {
                throw new RuntimeException("No match for " +  sqlBuffer + " with " + rowidColName + " = " + rid);
            }
            result = JFunctions.readBytes(rs, 1);
        }
        finally {
            JavaStoredProcSession.instance().close(rs, ps);
        }
        return result;
    }

    public String getChemTermValue(String chemTermColumnName) throws Exception {
        String ctValue = null;
        String sql = "SELECT " + chemTermColumnName + " FROM " + getJccIdxDesc().getIdxTableQName() + " WHERE " + rowidColName + " = ?";
        ResultSet rs = null;
        PreparedStatement pstmt = JavaStoredProcSession.instance().prepareStatement(sql);
        try {
            pstmt.setString(1, rid);
            rs = pstmt.executeQuery();
            // Exactly one row must match the row id. Both zero rows and a second row raise
            // IllegalArgumentException.
            if (!rs.next()) {
                throw new IllegalArgumentException("No ROWID in " + getJccIdxDesc().getIdxTableQName() + "." + rowidColName + ": " + rid);
            }
            // ColumnTypeHandler turns the raw column value into a string, using the table,
            // property table name and JChem flag.
            ctValue = ColumnTypeHandler.getValue(JavaStoredProcSession.instance(), getJccIdxDesc().getIdxTableQName(), getJccIdxDesc().getJcptName(), getJccIdxDesc().isJChemTable(), chemTermColumnName, rs, 1);
            if (rs.next()) {
                throw new IllegalArgumentException("Too many ROWIDs in " + getJccIdxDesc().getIdxTableQName() + "." + rowidColName + ": " + rid);
            }
        } finally {
            JavaStoredProcSession.instance().close(rs, pstmt);
        }
        return ctValue;
    }

    public ScreenParams getSceenParams(CxOptions cxOptions) throws Exception {
        // Pairs the descriptor screening settings from the options with this row's stored
        // descriptor data.
        MdScreenParams mdScreenParams = MdMetaDataSupport.getMdScreenParams(getJccIdxDesc(), cxOptions);
        byte[] targetMdData = getMdFingerprintsFromTable(cxOptions);
        return new ScreenParams(targetMdData, mdScreenParams);
    }

    /**
     * As a side effect, this method may also sets the correct structureType value too.
     * 
     * @return the type which represents the real type of stored structure.
     */
    public int getStructureType() throws Exception {
        getTarget(); // also set the correct structureType (if applicable) => "side effect"
        return structureType;
    }
}
