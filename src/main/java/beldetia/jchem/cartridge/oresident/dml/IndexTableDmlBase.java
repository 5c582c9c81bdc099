package beldetia.jchem.cartridge.oresident.dml;

import beldetia.jchem.cartridge.ColumnDescriptor;
import beldetia.jchem.cartridge.JCFunctionsBlob;
import beldetia.jchem.cartridge.JCFunctionsClob;
import beldetia.jchem.cartridge.JCartDml;
import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.oresident.JccConfigConstants;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.InsertRespData;
import beldetia.jchem.cartridge.util.JCartLogger;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Skeletal implementation of a component for inserting and updating rows
 * of a domain index table. Provides functionality common to index table
 * data manipulation for JChem tables (jchem_type) and for data that can 
 * be stored in VARCHAR2,CLOB or BLOB, (vc_type).  
 */
public abstract class IndexTableDmlBase implements IndexTableDml {
	private static final JCartLogger logger = 
		JCartLogger.getLogger(IndexTableDmlBase.class.getName());

	protected DbSession dbSession;

	protected JCartIndexDescriptor idxDescriptor;
	
    /**
     * cd_id to be set on the structure row being inserted into the domain index table
     */
    private int cdId; 
       
	/**
	 * Initializes a newly created object with 
	 * a database session object on which the data manipulation operations 
	 * will be carried out and an index descriptor to determine the index structure.
	 */	
	public IndexTableDmlBase(DbSession dbSession, JCartIndexDescriptor idxDescriptor) {
		this.dbSession = dbSession;
		this.idxDescriptor = idxDescriptor;		
	}

	/**
	 * Inserts the responseData into the domain index table. 
	 * The rowid is inserted iff it is not for a jchem_type table.
	 */
	@Override
	public int insert(InsertRespData	 responseData, String rowid) throws Exception { 
		// The cd_id is taken before the INSERT. It is bound as the cd_id parameter and keys the
		// later lob load and Mds calls.
		cdId = JCartDml.getNextFreeCdId(idxDescriptor);

		String sql = getInsertSql(responseData);										
		PreparedStatement pstmt = dbSession.prepareStatement(sql);
		try {
			// setParameters binds in column-list order. cd_id and, for non-JChem tables, rid
			// follow at the index it returns.
			int colIdx = setParameters(responseData, pstmt);	
			setInsertParameters(rowid, cdId, pstmt, colIdx);
			pstmt.execute();
		} finally {
			dbSession.close(null, pstmt);
		}
		
		// The structure is kept only for JChem tables or when smilesOrSmarts is null or longer
		// than CD_FORMULA_LENGTH (4000). Otherwise loadColumnLob sets cd_structure to NULL.
		String structure = null;
		if (idxDescriptor.isJChemTable() || 
			responseData.smilesOrSmarts == null ||
			responseData.smilesOrSmarts.length() > JccConfigConstants.CD_FORMULA_LENGTH)
			 structure = responseData.structure;
		
		// Lob columns were inserted as empty_blob()/empty_clob(), so their content can only be
		// written once the row exists.
		loadColumnLob(structure, idxDescriptor.getStructureColumnType(), idxDescriptor.getIdxTableQName(), cdId, "cd_structure");
			
		JCartDml.insertMds(idxDescriptor, cdId);
		JCartDml.updateMds(idxDescriptor, null, cdId);
		
		return cdId; 
	}

    /**
     * @param responseData
     * @return The INSERT sql statement that inserts a row into a domain index table
     */
    protected String getInsertSql(InsertRespData responseData) throws Exception {
        List colList = getInsertSqlColumnList(responseData);
        List valueList = getSqlValueList(responseData, colList);
        //build the INSERT sql statement as string
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("INSERT INTO ").append(idxDescriptor.getIdxTableQName()).append(" (");
        sqlBuffer.append(toCsv(colList));
        sqlBuffer.append(") VALUES(");
        sqlBuffer.append(toCsv(valueList));
        sqlBuffer.append(")");
        String sql = sqlBuffer.toString();
        if ( logger.isDebugEnabled() ) {
            logger.debug( "INSERT SQL is "+sql);
        }
        return sql;
    }

    /**
     * cd_id and rid are appended last, so their parameters follow everything setParameters binds.
     */
    private List getInsertSqlColumnList(InsertRespData responseData) throws SQLException {
        List colList = getSqlColumnList(responseData);
        colList.add("cd_id");
        if (!idxDescriptor.isJChemTable()) {
            colList.add("rid");
        }
        return colList;
    }

    /**
     * @param responseData
     * @return the names of the index table columns set from the response data
     */
    protected List getSqlColumnList(InsertRespData responseData) throws SQLException {
        List colList = new ArrayList();
        // add columns present only in vc_type
        ColumnDescriptor[] colDefs = getMiscColDefs(idxDescriptor.getStructureColumnType());
        for (int ix=0; ix<colDefs.length; ix++)
            colList.add(colDefs[ix].colName);
        // add fingerprint columns
        for (int i=0; i<responseData.fps.length; i++) {
            // Numbered from 1: N fingerprints give cd_fp1 through cd_fpN.
            colList.add("cd_fp"+(i+1));
        }
        //add additional columns for SD-tags
        addToInsertSqlColumnList(responseData.ctColNamesAndValues, colList);
        return colList;
    }

	/**
	 * Lob columns get an empty locator in SQL and no bind parameter, e.g. BLOB gives
	 * "empty_blob()". All other types are bound with "?".
	 */
	public static String getPlaceHolder(int columnType) {
		return (columnType == Types.BLOB)?"empty_blob()":
			   (columnType == Types.CLOB)?"empty_clob()":
				"?";	
	}

    /**
     * @return list of values in the same order as sqlColumnList
     */
    protected  List getSqlValueList(InsertRespData responseData, List sqlColumnList) throws Exception {
        List valueList = new ArrayList();
        ColumnDescriptor[] colDefs = getMiscColDefs(idxDescriptor.getStructureColumnType());
        for (int i=0; i<sqlColumnList.size(); i++) {
            //most columns of index table will have corresponding values set which are written 
            //in anonymous sql "VALUES" values list as "?" (question mark) 
            //lob columns among the misc columns are initialized as empty_blob() or empty_clob(),
            //cd_timestamp is set to SYSDATE
            if (((String)sqlColumnList.get(i)).equalsIgnoreCase("cd_timestamp")) {
            	valueList.add("SYSDATE");
            } else if (i<colDefs.length) {
                valueList.add(getPlaceHolder(colDefs[i].colType));
            } else {
                valueList.add("?");
            }
        }
        return valueList;
    }

	private void setInsertParameters(String rowid, int cdId, PreparedStatement pstmt, int colIdx) throws SQLException {
		//cd_id comes from JCartDml.getNextFreeCdId
		pstmt.setInt(colIdx++, cdId); 
		if ( !idxDescriptor.isJChemTable() ) {
			pstmt.setString(colIdx++, rowid);
		}
	}

	/**
	 * Returns an array of \<colName, colType\> pairs for the columns in the index table
	 * that are present only for index types that store data in one of the Oracle lob types
	 */
	protected abstract ColumnDescriptor[] getMiscColDefs(int columnType);
	
	/**
	 * Sets the parameters of the prepared statement from the response data:
	 * the misc columns, the structure, the fingerprints and the additional columns.
	 * Returns the index of the next parameter.
	 */
    protected int setParameters(InsertRespData responseData, PreparedStatement ps) throws Exception {
        // Bind order must follow the column order returned by getMiscColDefs. Fingerprints and
        // extra columns come after.
        int colIdx = 1;
        ps.setString(colIdx, responseData.smilesOrSmarts);
        colIdx++;
        ps.setString(colIdx, responseData.formula);
        colIdx++;
        ps.setString(colIdx, null);//cd_sortable_formula
        colIdx++;
        // A null or NaN mass is stored as SQL NULL.
        if (responseData.mass != null && !responseData.mass.isNaN()) {
            ps.setFloat(colIdx, responseData.mass.floatValue());
        } else {
            ps.setNull(colIdx, Types.FLOAT);
        }
        colIdx++;
        ps.setInt(colIdx, responseData.hashCode);
        colIdx++;
        ps.setString(colIdx, responseData.flags);
        colIdx++;
        ps.setInt(colIdx, 0); //set after inserting chemical data, hence after free index update
        colIdx++;
        String structure = null;

        // Same keep-structure rule as in insert and update; all three must stay identical.
        if (idxDescriptor.isJChemTable() || 
        	responseData.smilesOrSmarts == null ||
        	responseData.smilesOrSmarts.length() > JccConfigConstants.CD_FORMULA_LENGTH)
        	 structure = responseData.structure;

		// For BLOB/CLOB structure types nothing is bound and colIdx is unchanged, matching their
		// empty-lob placeholder.
		colIdx = setSqlValueForColumn(structure, idxDescriptor.getStructureColumnType(), ps, colIdx);
		if ( !idxDescriptor.isJChemTable() ) {
            ps.setInt(colIdx, 0); // cd_rollback as the first mod tx_id 
            colIdx++;
        }
        //set the finger print columns
        for (int ix=0; ix<responseData.fps.length; ix++) {
            ps.setInt(colIdx, responseData.fps[ix]);
            colIdx++;
        }
        colIdx = JCartDml.setColValuesOnPstmt(idxDescriptor, responseData.ctColNamesAndValues, ps, colIdx);
        colIdx = JCartDml.setColValuesOnPstmt(idxDescriptor, responseData.xColNamesAndValues, ps, colIdx);
        return colIdx;
    }

    /**
     * Sets the value of a non-lob column; lob columns are loaded separately.
     * @return the index of the next parameter
     */
    public static int setSqlValueForColumn(String columnValue, int columnType, PreparedStatement pstmt, int colIdx) throws SQLException, UnsupportedEncodingException {
		if(columnType != Types.BLOB && columnType != Types.CLOB)
		{
			// A null value is bound as SQL NULL of the column's type.
			if ( columnValue == null ) {
			    if (logger.isDebugEnabled()) 
			        logger.debug("setSqlValueForColumn: setting empty structure for "+colIdx+" column"); 
				pstmt.setNull(colIdx++, columnType); 
			} else if (columnType == Types.VARCHAR || columnType == Types.CHAR) {				
				if (logger.isDebugEnabled())
					logger.debug("setSqlValueForColumn: setting string for "+colIdx+" column"); 
				pstmt.setString(colIdx++, columnValue);
			}
		}
		return colIdx;
    }

    /**
     * @param stringList
     * @return Comma separated list of strings which are printed without aps (\') around 
     */
    public static String toCsv(List stringList) { 
        // Items are joined with ", " and not quoted, e.g. [a, b] gives "a, b". An empty list gives
        // an empty string.
        StringBuffer buffer = new StringBuffer();
        Iterator iter = stringList.iterator();     
        while (iter.hasNext()) {
            if ( buffer.length() > 0 )
                buffer.append(", ");
            buffer.append(iter.next());
        }
        return buffer.toString();
    }

    protected void addToInsertSqlColumnList(String[][] ctColNamesAndValues,
            List colList) {
        if (ctColNamesAndValues != null) {
            for (int ix=0; ix<ctColNamesAndValues.length; ix++) {
                // Only the name (index 0) of each pair is added; a null array adds nothing.
                colList.add(ctColNamesAndValues[ix][0]);
            }
        }
    }

    public static void loadColumnLob(String columnValue, int columnType, String idxTableQName, int cdId, String cdColumnName) throws Exception {
		
    	if(columnValue != null) {			
    		switch(columnType) {
    			case Types.BLOB:
    				// BLOB content is written as US-ASCII bytes.
    				JCFunctionsBlob.loadBlobContent(idxTableQName, cdColumnName, columnValue.getBytes("US-ASCII"), cdId);
					break;
				case Types.CLOB:
					JCFunctionsClob.insert(idxTableQName, cdColumnName, columnValue, cdId);
					break;
    			default:
    				break;
    		}
    	} else {
    		// A null value clears the column in the row with this cd_id, for any column type.
    		String sql = new String("UPDATE " + idxTableQName + " SET " + cdColumnName + "=NULL" + " WHERE cd_id = ?");
    		PreparedStatement ps = JavaStoredProcSession.instance().prepareStatement(sql);
    	    ps.setInt(1, cdId);
			try {
				ps.execute();
			} finally {
				JavaStoredProcSession.instance().close(null, ps);
			}
    	}
	}

    /**
     * Changes the data in the index table row corresponding to the <B>rowid</B>.
     *  
     * @param responseData
     * @param rowid
     */
	@Override
	public void update(InsertRespData responseData, String rowid) throws Exception {
		// The rowid is resolved to its cd_id first, so the lob load and Mds update can key on
		// cd_id.
		update(responseData,rowid,JCartDml.getCdIdFromRowid(idxDescriptor, rowid));
	}
	
	/**
     * Changes the data in the index table row corresponding to the <B>cd_id</B>.
	 * 
     * @param responseData
     * @param cdId
     */
	@Override
	public void update(InsertRespData responseData, int cdId) throws Exception {
		// rowid is null here; the row is then matched on cd_id for every table type.
		update(responseData,null,cdId);
	}
	
	protected void update(InsertRespData responseData, String rowid, int cdId) throws Exception {		
		String sql = getUpdateSql(responseData, rowid, cdId);
		//build and the prep stm
		PreparedStatement pstmt = dbSession.prepareStatement(sql);
		try {
			int colIdx = setParameters(responseData, pstmt);	
			setUpdateParameters(responseData, rowid, cdId, pstmt, colIdx);
			pstmt.execute();
		} finally {
			dbSession.close(null, pstmt);
		}
		
		// Same keep-structure rule as in setParameters; otherwise the column is set to NULL.
		String structure = null;

        if (idxDescriptor.isJChemTable() || 
        	responseData.smilesOrSmarts == null ||
        	responseData.smilesOrSmarts.length() > JccConfigConstants.CD_FORMULA_LENGTH)
        	 structure = responseData.structure;

		loadColumnLob(structure, idxDescriptor.getStructureColumnType(), idxDescriptor.getIdxTableQName(), cdId, "cd_structure");
		JCartDml.updateMds(idxDescriptor, null, cdId);
	}

    /**
	 * Constructs a UPDATE SQL statement on the index table to update data in the column
	 * having the same name as in InsertRespData.colNames[].
     * @param responseData
     * @param rowid
     * @param cdId
     */
    private String getUpdateSql(InsertRespData responseData, String rowid, int cdId) throws Exception {
		// Same SET columns as the INSERT, without cd_id and rid. Those only appear in the WHERE
		// clause: cd_id for JChem tables or when no rowid is given, rid otherwise.
		List colList = getSqlColumnList(responseData);
		List valueList = getSqlValueList(responseData, colList);
		StringBuffer sqlBuffer = new StringBuffer("UPDATE "+ idxDescriptor.getIdxTableQName()+" SET ");
		for(int ix=0; ix<colList.size();ix++) {
		    if (ix>0) 
		        sqlBuffer.append(", ");
		    sqlBuffer.append(colList.get(ix)).append(" = ").append(valueList.get(ix));
		}
		sqlBuffer.append(" WHERE ");
		if (idxDescriptor.isJChemTable() || rowid == null) {
			sqlBuffer.append("cd_id = ?");
		} else {
			sqlBuffer.append("rid = ?");
		}
		String sql = sqlBuffer.toString();
		if ( logger.isDebugEnabled() ) {
			logger.debug( "UPDATE SQL is "+sql);
		}
        return sql;
    }
	
	/**
	 * Sets the parameter values for the UPDATE SQL in cases jchem_type 
	 * and vc_type.
	 * 
	 */
	private int setUpdateParameters(InsertRespData responseData, String rowid, int cdId, PreparedStatement pstmt, int colIdx) throws SQLException {
		// Binds the single WHERE parameter after all SET parameters.
		if (idxDescriptor.isJChemTable() || rowid == null) {
			pstmt.setInt(colIdx++, cdId);
		} else {			
			pstmt.setString(colIdx++, rowid);
		}
		return colIdx;
	}
		

}
