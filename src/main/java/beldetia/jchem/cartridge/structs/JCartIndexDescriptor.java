/*
 * Describes one structure index, or one JChem table, as seen from a database session: where its
 * index table lives, which structure column it covers, and the per-index settings read from a
 * property table through JcMetaDataFunctions. The static get methods build a fresh descriptor on
 * every call. Only inside a JavaStoredProcSession do they return a cached one instead, and only
 * while its validity timestamp still equals the fresh one's. Table type, compatibility, chem-term
 * columns, the structure column type and the base table are fetched on first use and kept in
 * fields until reset clears them. Compatibility and MD metadata come from a server looked up
 * through the RMI directory.
 */
package beldetia.jchem.cartridge.structs;

import beldetia.jchem.cartridge.Indexing;
import beldetia.jchem.cartridge.JcMetaDataFunctions;
import beldetia.jchem.cartridge.ctcol.ChemTermColSupport;
import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.oresident.JccConfigConstants;
import beldetia.util.CxOptions;
import beldetia.jchem.cartridge.rmi.Miscellanious;
import beldetia.jchem.cartridge.rmi.client.RmiDirectory;
import beldetia.jchem.cartridge.tunnel.MdMetaData;
import beldetia.jchem.cartridge.tunnel.TableOpInfo;
import beldetia.jchem.cartridge.util.JCartLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The init* methods supply values for settings whose fields (absoluteStereo,
 * tautomerDuplicateFiltering, validityTimestamp, mdMetaData, fingerPrintProps, standardizerConfig)
 * are inherited from JCartDefaultProperties.
 */
public class JCartIndexDescriptor extends JCartDefaultProperties {

    private static final JCartLogger logger =
	    JCartLogger.getLogger(JCartIndexDescriptor.class);

    /**
     * Every property-table and dictionary lookup goes through this helper; each constructor path
     * creates it for its own session.
     */
    private JcMetaDataFunctions metaData;

    private RmiDirectory rmiDirectory;

    /**
     * Stays null until getIdxCompatibility asks the remote server; idxSubType below is set only in
     * init0, so a table-level descriptor keeps it at 0.
     */
    private Integer idxCompatibility;
    private int idxSubType;

    /**
     * Raw map from chem-term expression to column name; it stays null until the first
     * getChemTermColumn call fills it for every auto-calculated term at once.
     */
    private Map chemTermsMap;

    private Integer idxTableType;

    private String baseTableSchema;

    private String baseTableName;

    private String indexSchemaName;

    private String indexName;

    private String indexPartitionName;

    /**
     * Schema-qualified "SCHEMA.TABLE" name, used as the key for every property lookup.
     */
    private String idxTableQName;

    /**
     * The part after the first dot of idxTableQName; only init0 sets it.
     */
    private String idxTableName;

    private String colName;

    private String jcptName;

    /**
     * True when the descriptor describes a JChem table rather than a table that belongs to an
     * index.
     */
    private boolean isJChemTable;

    private ChemTermColSupport ctColSupp;

    /**
     * A java.sql.Types code (BLOB, CLOB or VARCHAR), or null until it is known;
     * getStructureColumnType fills it on demand.
     */
    private Integer structureColumnType;

    private boolean duplicateFiltering;

    /**
     * Raw property text; null when the property is absent or no property table was named.
     */
    private String haltOnBadFormat;

    /**
     * Constructor for table-level descriptor
     */
    private JCartIndexDescriptor(DbSession dbSession,
	    String jchemTableName, String jcptName) throws Exception {
	// Table-level path: the descriptor is built from the table's name and property table, with no
	// index name, so setBaseTableSchemaAndName cannot be used on it.
	super(dbSession);
	this.metaData = new JcMetaDataFunctions(dbSession);
	this.rmiDirectory = RmiDirectory.instance(dbSession);
	isJChemTable = true;

	colName = "CD_STRUCTURE";
	// A null or empty property-table name falls back to the default table name.
	if (jcptName != null && !jcptName.equals("")) {
	    this.jcptName = jcptName;
	} else {
	    this.jcptName = "JChemProperties";
	}

	// "S1.MOLS" gives schema S1 and table MOLS; a plain "MOLS" takes the session's real user as
	// the schema.
	int dotPos = jchemTableName.indexOf('.');
	if (dotPos == -1) {
	    baseTableSchema = dbSession.getRealUser();
	} else {
	    baseTableSchema = jchemTableName.substring(0, dotPos);
	    jchemTableName = jchemTableName.substring(dotPos + 1);
	}
	baseTableName = jchemTableName;
	idxTableQName = baseTableSchema + "." + jchemTableName;
	// The timestamp is what getCachedOrNew compares to decide whether a cached descriptor is
	// stale.
	validityTimestamp = metaData.getJChemPropertyForIndex(
		this.jcptName, idxTableQName, isJChemTable, "validityTimestamp");
	// These two settings are read only when the caller named a property table; with the default
	// table they stay false and null.
	if (jcptName != null && !jcptName.equals("")) {
	    duplicateFiltering = metaData.getJChemPropertyAsBoolean(
		    jcptName, idxTableQName, isJChemTable,
		    "duplicateFiltering", false);
	    haltOnBadFormat = metaData.getJChemPropertyForIndex(this.jcptName,
		    idxTableQName, isJChemTable, "haltOnBadFormat");
	} else {
	    duplicateFiltering = false;
	    haltOnBadFormat = null;
	}
    }

    /**
     * Index-level path; all field setup happens in init0.
     */
    private JCartIndexDescriptor(DbSession dbSession,
	    String idxSchema, String idxName, String idxPartition,
	    String baseTableSchema, String baseTableName, String colName,
	    String structureColumnTypeName) throws Exception {
	super(dbSession);
	init0(dbSession, idxSchema, idxName, idxPartition,
		baseTableSchema, baseTableName, colName, structureColumnTypeName);
    }

    /**
     * The column type code is turned into a type name here and back into a code in init0;
     * getColumnNameByType throws for anything but BLOB, CLOB or VARCHAR.
     */
    private JCartIndexDescriptor(DbSession dbSession,
	    TableOpInfo tableInfo) throws Exception {
	this(dbSession, tableInfo.getIndexSchemaName(),
		tableInfo.getIndexName(),
		tableInfo.getIndexPartition(), 
		tableInfo.getBaseSchemaName(),
		tableInfo.getBaseTableName(),
		tableInfo.getIndexedColumn(), 
		getColumnNameByType(tableInfo.getStructureColumnType()));
    }

    /**
     * The order matters: the index table name comes first, then the property table, then the
     * column, because the property reads at the end need both jcptName and idxTableQName.
     */
    private void init0(DbSession dbSession,
	    String idxSchema, String idxName, String idxPartition,
	    String baseTableSchema, String baseTableName, String colName,
	    String structureColumnTypeName) throws Exception {
	this.dbSession = dbSession;
	this.metaData = new JcMetaDataFunctions(dbSession);
	this.rmiDirectory = RmiDirectory.instance(dbSession);
	// The schema keeps its case: it names the schema's tables, whose names a database may tell by case.
	indexSchemaName = idxSchema;
	indexName = idxName.toUpperCase();
	indexPartitionName = idxPartition;
	// A null result here is what marks the index as sitting on a JChem table.
	idxTableQName = metaData.getIdxTableQName(indexSchemaName, indexName, idxPartition, false);
	isJChemTable = (idxTableQName == null);

	if (isJChemTable) {
	    // With no base table given, the metadata helper finds the JChem table; otherwise the name
	    // is qualified with the impersonated user when no schema is given.
	    if (baseTableName == null) {
		idxTableQName = metaData.getIdxTableQNameForJcTable(indexSchemaName, indexName, idxPartition);
	    } else {
		String schema = baseTableSchema == null ? dbSession.getImpersonatedUser() : baseTableSchema;
		idxTableQName = schema + "." + baseTableName;
	    }
	} else {
	    // An index table's name is upper-cased; a JChem table keeps its name as the caller gives it
	    // (a database may tell names by case).
	    idxTableQName = idxTableQName.toUpperCase();
	}
	// With no dot, indexOf gives -1 and substring(0) keeps the whole name as idxTableName.
	int dotPos = idxTableQName.indexOf('.');
	// "S1.JC_IDX_T" gives idxTableName "JC_IDX_T".
	idxTableName = idxTableQName.substring(dotPos + 1);
	
	jcptName = metaData.getPropertyTableName(indexSchemaName, indexName, idxPartition);
	
	// The index status is checked only when no property table was found, so a descriptor with a
	// null jcptName is built only for an index whose three statuses are all VALID.
	if (jcptName == null) {
	    if (logger.isWarningEnabled()) {
		logger.warning(
			"jcptName=null for " + idxSchema + "." + idxName + "." +
			idxPartition + " (" + idxTableQName + ")");
	    }

	    // Throws if any status of the index is not VALID
	    checkIdxStatus(idxSchema, indexName);
	}
	
	// These are stored as given, possibly null; getBaseTableSchema and getBaseTableName fill them
	// later from the dictionary.
	this.baseTableSchema = baseTableSchema;
	this.baseTableName = baseTableName;

	// With no column given, the dictionary query joins the index's columns to the table's columns
	// to get both the column name and its data type in one row.
	if (colName == null) {
	    if (logger.isDebugEnabled()) {
		logger.debug("JCartIndexDescriptor: " +
			"TODO: column name is not recieved as arugment, obtaining it from the dictionary...\n" +
			JCartLogger.stackTrace(new Exception()));
	    }

	    String sql =
		"select i.column_name, c.data_type " +
		" from all_ind_columns i," +
		"all_tab_columns c" +
		"  where i.table_name=c.table_name" +
		"   and i.table_owner=c.owner" +
		"   and i.column_name=c.column_name" +
		"   and i.index_owner = ?" +
		" and i.index_name = ?";
	    PreparedStatement pstmt = dbSession.prepareStatement(sql);

	    ResultSet rs = null;
	    try {
		pstmt.setString(1, indexSchemaName);
		pstmt.setString(2, indexName);
		rs = pstmt.executeQuery();
		// An index with no dictionary row fails here instead of leaving colName null.
		if (!rs.next()) {
		    throw new RuntimeException(
			    "Statement returned no result: " + sql + " [index_owner="
			    + indexSchemaName + ", index_name=" + indexName +
			    "]");
		}
		// Only the first returned row is read.
		this.colName = rs.getString(1);
		structureColumnType =
                                    getColumnTypeByNameNullChecked(rs.getString(2));
	    } finally {
		// Closing in finally runs even when the no-result exception above is thrown.
		dbSession.close(rs, pstmt);
	    }
	} else {
	    // Quotes become spaces and the ends are trimmed, so "\"STRUC\"" becomes STRUC; a null type
	    // name leaves the type unknown until getStructureColumnType asks the table.
	    this.colName = colName.replace('"', ' ').trim();
	    structureColumnType =
                                    getColumnTypeByNameNullChecked(structureColumnTypeName);
	}

	idxSubType = metaData.getIdxSubType(jcptName, idxTableQName, isJChemTable);
	validityTimestamp = metaData.getJChemPropertyForIndex(
		jcptName, idxTableQName, isJChemTable, "validityTimestamp");

	duplicateFiltering = metaData.getJChemPropertyAsBoolean(
		jcptName, idxTableQName, isJChemTable,
		"duplicateFiltering", false);
	haltOnBadFormat = metaData.getJChemPropertyForIndex(
		jcptName, idxTableQName, isJChemTable, "haltOnBadFormat");
    }

    /**
     * Builds "select status, domidx_status, domidx_opstatus from all_indexes" restricted to the
     * JC_IDXTYPE index type owned by the cartridge owner, then the index's schema and name.
     */
    private void checkIdxStatus(String idxSchema,
	    String idxName) throws Exception {
	final String[] stati =
	    { "status", "domidx_status", "domidx_opstatus" };
	StringBuffer buffer = new StringBuffer("select ");
	for (int i = 0; i < stati.length; ++i) {
	    String statusName = stati[i];
	    if (i > 0) {
		buffer.append(", ");
	    }
	    buffer.append(statusName);
	}
	buffer.append(" from all_indexes ");
	buffer.append("where ityp_owner = ? and ityp_name = 'JC_IDXTYPE' ");
	buffer.append("and owner = ? and index_name = ?");

	PreparedStatement pstmt =
	    dbSession.prepareStatement(buffer.toString());
	ResultSet rs = null;
	try {
	    int paramIdx = 1;
	    pstmt.setString(paramIdx++, dbSession.getJccOwner());
	    pstmt.setString(paramIdx++, idxSchema);
	    pstmt.setString(paramIdx++, idxName);
	    rs = pstmt.executeQuery();
	    // A missing row means no such index of this type, reported as IllegalArgumentException.
	    if (!rs.next()) {
		throw new IllegalArgumentException("No such index: "
			+ idxSchema + "." + idxName);
	    }
	    // The first status that is not VALID ends the check with a RuntimeException naming that
	    // status and its value.
	    for (int i = 0; i < stati.length; ++i) {
		String statusName = stati[i];
		String statusValue = checkStatus(rs, statusName);
		if (statusValue != null) {
		    throw new RuntimeException(statusName
			    + " is " + statusValue + " for " + idxSchema + "."
			    + idxName);
		}
	    }
	    rs.getString("status");
	    rs.getString("domidx_status");
	    rs.getString("domidx_opstatus");
	} finally {
	    dbSession.close(rs, pstmt);
	}
    }

    /**
     * baseTableSchema and baseTableName can be set null, then this will run a query
     * to get them from the index schema and index name
     */
    private void setBaseTableSchemaAndName() {
	// Fails with IllegalStateException when the index names are null, as on a table-level
	// descriptor or after reset.
	try {
	    if (indexSchemaName == null || indexName == null) {
		throw new IllegalStateException(
			"baseTableSchema and indexSchemaName and indexName " +
			"are all null");
	    }
	    String[] baseTableSchemaAndName =
		metaData.getBaseTableSchemaAndName(indexSchemaName, indexName);
	    baseTableSchema = baseTableSchemaAndName[0];
	    baseTableName = baseTableSchemaAndName[1];
	} catch (IllegalStateException ise) {
	    throw ise;
	} catch (Exception e) {
	    if (logger.isErrorEnabled()) {
		logger.error(e);
	    }
	    throw new RuntimeException(e.getMessage());
	}
    }

    /**
     * Gives null for exactly "VALID" (case-sensitive), the text "NULL" for an SQL null, and the
     * raw value otherwise.
     */
    private String checkStatus(ResultSet rs, String statusName)
	    throws SQLException {
	String status = rs.getString(statusName);
	if (status == null) {
	    return "NULL";
	}
	if (status.equals("VALID")) {
	    return null;
	}
	return status;
    }

    /**
     * Clears identity and cached fields; idxTableQName, idxTableName, idxSubType, metaData,
     * rmiDirectory and ctColSupp keep their values.
     */
    public void reset() {
	absoluteStereo = null;
	standardizerConfig = JccConfigConstants.UNINITIALIZED_STRING;

	mdMetaData = UNINITIALIZED_MDDATA;
	fingerPrintProps = null;
	validityTimestamp = null;
	jcptName = null;

	isJChemTable = false;
	baseTableSchema = null;
	baseTableName = null;
	indexSchemaName = null;
	indexName = null;
	indexPartitionName = null;

	colName  = null;
	idxTableType = null;
	idxCompatibility = null;
	if (chemTermsMap != null) {
	    chemTermsMap.clear();
	    chemTermsMap = null;
	}
	structureColumnType = null;
	duplicateFiltering = false;
	haltOnBadFormat = null;
    }

    /**
     * A single dictionary lookup fills both the schema and the table name, so the later getter
     * finds its field set.
     */
    public String getBaseTableSchema() {
	if (baseTableSchema == null) {
	    setBaseTableSchemaAndName();
	}
	return baseTableSchema;
    }

    public String getBaseTableName() {
	if (baseTableName == null) {
	    setBaseTableSchemaAndName();
	}
	return baseTableName;
    }

    public String getIndexSchemaName() {
	return indexSchemaName;
    }

    public String getIndexName() {
	return indexName;
    }

    public String getIndexPartitionName() {
	return indexPartitionName;
    }

    public String getIdxTableQName() {
	return idxTableQName;
    }

    public String getIdxTableName() {
	return idxTableName;
    }
    
    public String getColName() {
	return colName;
    }

    public String getJcptName() {
	return jcptName;
    }

    public int getIdxSubType() {
	return idxSubType;
    }

    public boolean isJChemTable() {
	return isJChemTable;
    }

    /**
     * Read once through the metadata helper and kept until reset.
     */
    public int getTableType() throws Exception {
	if (idxTableType == null) {
	    idxTableType = new Integer(
		    metaData.getTableType(jcptName, idxTableQName, isJChemTable));
	}
	return idxTableType.intValue();
    }

    /**
     * The remote server is given a TableOpInfo built from this descriptor; the answer is cached
     * until reset.
     */
    public int getIdxCompatibility() throws Exception {
	if (idxCompatibility == null) {
	    Miscellanious misc = (Miscellanious)
		rmiDirectory.getServer("MiscellaniousServer");
	    idxCompatibility = new Integer(misc.idxCompatibility(
		    createTableOpInfo(), isJChemTable));
	}
	return idxCompatibility.intValue();
    }

    protected String initStandardizerConfig() throws Exception {
	final String propertyName = "standardizerConfig";
	return metaData.getJChemPropertyForIndex(
		jcptName, idxTableQName, isJChemTable, propertyName);
    }

    protected String initJChemProperty(String name) throws Exception {
	return metaData.getJChemPropertyForIndex(
		jcptName, idxTableQName, isJChemTable, name);
    }

    /**
     * Only the exact text "true" gives true; any other present value, such as "TRUE", gives false,
     * and a missing property keeps the default.
     */
    protected Boolean initProtectTautomerChirality() throws Exception {
	boolean b = PROTECT_TAUTOMER_CHIRALITY_DEFAULT;
	final String propertyName = "genericTautomerProtectsChirality";
	String s = metaData.getJChemPropertyForIndex(
		jcptName, idxTableQName, isJChemTable, propertyName);
	if (s != null) {
	    b = s.equals("true");
	}
	return new Boolean(b);
    }

    /**
     * Same parsing as above, with false as the default.
     */
    protected Boolean initSwitchOffAllTautomerProtections() throws Exception {
	boolean b = false;
	final String propertyName = "switchOffAllProtections";
	String s = metaData.getJChemPropertyForIndex(
		jcptName, idxTableQName, isJChemTable, propertyName);
	if (s != null) {
	    b = s.equals("true");
	}
	return new Boolean(b);
    }

    /** Returns false for MarkushIndex and for query indexes. */
    public Boolean initTautomerDuplicateFiltering() throws Exception {
	// Table types 3 and 4, which isMarkushIndex and isQueryIndex test, return false without
	// caching; for other types the property defaults to true and is cached in the inherited field.
	int tableType = getTableType();
	if (tableType == 3
		|| tableType == 4) {
	    return new Boolean(false);
	}
	if (tautomerDuplicateFiltering == null) {
	    boolean b = true;
	    final String propertyName = "tautomerDuplicateFiltering";
	    String s = metaData.getJChemPropertyForIndex(
		    jcptName, idxTableQName, isJChemTable, propertyName);
	    if (s != null) {
		b = s.equals("true");
	    }
	    tautomerDuplicateFiltering = new Boolean(b);
	}
	return tautomerDuplicateFiltering;
    }

    public boolean isAbsoluteStereo(CxOptions cxOptions) throws Exception {
	// Boolean(String) is case-insensitive, so a stored "TRUE" gives true here, unlike the tautomer
	// properties.
	if (absoluteStereo == null) {
	    final String v = initAbsoluteStereo();
	    if (v == null) { // unset, no property
		absoluteStereo = ABSOLUTE_STEREO_DEFAULT;
	    } else {
		absoluteStereo = new Boolean(v);
	    }
	}

	// An option starting with 'T' or 't', as in "true", rereads the property from the table and
	// falls back to the cached value; any other option goes to the parent.
	if (cxOptions != null && cxOptions.getStringValue("absoluteStereo") != null) {
	    final char opt = cxOptions.getValue("absoluteStereo")[0];
	    switch (opt) {
		case 'T':
		case 't':
		    // Read the up-to-date value from the property table
		    return metaData.getJChemPropertyAsBoolean(
			    jcptName, idxTableQName, isJChemTable, "absoluteStereo", absoluteStereo);
		default:
	    }
	}
	return super.isAbsoluteStereo(cxOptions);
    }

    protected String initAbsoluteStereo() throws Exception {
	return metaData.getJChemPropertyForIndex(jcptName, idxTableQName, isJChemTable, "absoluteStereo");
    }

    /** Return an array containing: [#bits, #ones, #edges] */
    protected int[] initFingerPrintProps() throws Exception {
	String tmpStr = null;
	int r[] = new int[3];

	tmpStr = metaData.getJChemPropertyForIndex(
		jcptName, idxTableQName, isJChemTable, "fingerprint.numberOfBits");
	if (tmpStr == null) {
	    System.err.println(
		    "No property 'fingerprint.numberOfBits' in table " +
		    jcptName + " for index table " + idxTableQName);
	}
	r[0] = Integer.parseInt(tmpStr);

	tmpStr = metaData.getJChemPropertyForIndex(
		jcptName, idxTableQName, isJChemTable, "fingerprint.numberOfOnes");
	r[1] = Integer.parseInt(tmpStr);

	tmpStr = metaData.getJChemPropertyForIndex(
		jcptName, idxTableQName, isJChemTable, "fingerprint.numberOfEdges");
	r[2] = Integer.parseInt(tmpStr);

	return r;
    }

    /**
     * new Integer(String) throws NumberFormatException when the property is missing or not
     * numeric.
     */
    protected Integer initStructuralFpColCount() throws Exception {
	return new Integer(metaData.getJChemPropertyForIndex(
		jcptName, idxTableQName, isJChemTable,
		"fingerprint.numberOfStrucFPCols"));
    }

    protected MdMetaData[] initMdMetaData() throws Exception {
	final Miscellanious misc = (Miscellanious)
	    rmiDirectory.getServer("MiscellaniousServer");
	final MdMetaData[] mmd = misc.getMdMetaData(
		createTableOpInfo(), isJChemTable);
	// The debug line lists the MD metadata names joined by ", ".
	if (logger.isDebugEnabled()) {
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < mmd.length; ++i) {
		if (i > 0) {
		    sb.append(", ");
		}
		MdMetaData mdMetaData = mmd[i];
		sb.append(mdMetaData.name);
	    }
	    logger.debug("initMdMetaData: returning " + sb +
		    " for " + idxTableQName);
	}
	return mmd;
    }

    public TableOpInfo createTableOpInfo() throws SQLException {
	return new TableOpInfo(this,
		dbSession.getSessionInfo(), null, 0);
    }

    /**
     * Get ChemTerms column name
     *
     * @param expression
     */
    public String getChemTermColumn(String expression)
	    throws Exception {
	// The first call builds the whole map; later calls are plain lookups, and an expression that
	// is not an auto-calculated term, or differs in spelling, gives null.
	if (chemTermsMap == null) {
	    if (ctColSupp == null) {
		ctColSupp = new ChemTermColSupport(dbSession);
	    }
	    String[] cts = ctColSupp.getAutoCalcCts(
		    jcptName, idxTableQName, isJChemTable);
	    chemTermsMap = new HashMap();
	    for (int i = 0; i < cts.length; ++i) {
		String ct = cts[i];
		// The column lookup gets the upper-cased table name, while the term list above uses it as
		// stored.
		String colName = ctColSupp.getChemTermColumn(
			jcptName, idxTableQName.toUpperCase(), isJChemTable, ct);
		chemTermsMap.put(ct, colName);
	    }
	}
	return (String) chemTermsMap.get(expression);
    }

    /**
     * Used in the cache's debug messages to show the cached and the new descriptor side by side.
     */
    public String toString() {
	return getClass().getName() + "[" +
	    "super = " + super.toString() +
	    ", jcptName = " + jcptName +
	    ", isJChemTable = " + isJChemTable +
	    ", tableSchemaName = " + baseTableSchema +
	    ", tableName = " + baseTableName +
	    ", indexSchemaName = " + indexSchemaName +
	    ", indexName = " + indexName +
	    ", indexPartitionName = " + indexPartitionName +
	    ", colName = " + colName +
	    ", idxTableType = " + idxTableType +
	    ", chemTermsMap=" + chemTermsMap +
	    ", idxSubType=" + idxSubType +
	    ", validityTimestamp=" + validityTimestamp +
	    ", structureColunType=" + structureColumnType +
	    ", duplicateFiltering=" + duplicateFiltering +
	    ", haltOnBadFormat=" + haltOnBadFormat + "]";
    }

    /////////////////////////// static methods /////////////////////////////////

    private static final Map byTableName = new HashMap();

    /**
     * Keyed "schema.index.partition"; a null partition yields "S1.IDX.null".
     */
    private static final Map byIndexName = new HashMap();

    /**
     * A descriptor is built even on a cache hit, because its freshly read timestamp decides
     * whether the cached one is stale.
     */
    public static JCartIndexDescriptor get(DbSession dbSession,
            String jchemTableName, String jcptName) throws Exception {
	JCartIndexDescriptor newDesc =
	    new JCartIndexDescriptor(dbSession, jchemTableName, jcptName);
	// The key uses the table name as passed, so "MOLS" and "S1.MOLS" are cached separately, and a
	// null property table gives "MOLS.null".
	String key = jchemTableName + "." + jcptName;
	return getCachedOrNew(dbSession, byTableName, key, newDesc);
    }

    private static JCartIndexDescriptor getCachedOrNew(DbSession dbSession,
            Map cache,
            String key, JCartIndexDescriptor newDesc) throws Exception {
	// Outside a Java stored procedure session nothing is cached and every call gets the new
	// descriptor.
	if (!(dbSession instanceof JavaStoredProcSession)) {
	    return newDesc;
	}
	JCartIndexDescriptor cached = (JCartIndexDescriptor) cache.get(key);
	if (cached != null) {
	    // A cached descriptor with a null timestamp never matches, so it is replaced on every
	    // call.
	    if (cached.validityTimestamp == null ||
		    !cached.validityTimestamp.equals(newDesc.validityTimestamp)) {
		//timestamp does not match - this is a stale descriptor
		if (logger.isDebugEnabled()) {
		    logger.debug(
			    "getCachedOrNew: different validity timestamp: " +
			    "cached descriptor=" + cached +
			    ", new descriptor=" + newDesc);
		}
	    } else {
		return cached;
	    }
	} else if (logger.isDebugEnabled()) {
	    logger.debug("getCachedOrNew: descriptor is not cached in " +
		    cache + ": " + newDesc);
	}
	// A stale or missing entry is overwritten with the new descriptor, which is then returned.
	cache.put(key, newDesc);
	return newDesc;
    }

    public static JCartIndexDescriptor get(DbSession dbSession,
            String idxSchema, String idxName, String idxPartition)
            throws Exception {
	return get(dbSession,
		idxSchema, idxName, idxPartition,
		null, null, null, null);
    }

    public static JCartIndexDescriptor get(DbSession dbSession,
            String idxQName) throws Exception {
	// "S1.IDX" splits at the first dot; a name with no dot takes the real user as the schema, and
	// the partition is null.
	int dotPos = idxQName.indexOf('.');
	if (dotPos == -1) {
	    return get(dbSession,
		    dbSession.getRealUser(), idxQName, null);
	}
	String idxSchema = idxQName.substring(0, dotPos);
	String idxName = idxQName.substring(dotPos + 1);
	return get(dbSession,
		idxSchema, idxName, null);
    }

    public static JCartIndexDescriptor get(DbSession dbSession,
            String idxSchema, String idxName, String idxPartition,
            String baseTableSchema, String baseTableName,
            String colName, String structureColumnTypeName) throws Exception {
	JCartIndexDescriptor newDesc = new JCartIndexDescriptor(
		dbSession, idxSchema, idxName, idxPartition,
		baseTableSchema, baseTableName, colName, structureColumnTypeName);
	String key = idxSchema + "." + idxName + "." + idxPartition;
	return getCachedOrNew(dbSession, byIndexName, key, newDesc);
    }

    public static JCartIndexDescriptor get(DbSession dbSession,
            TableOpInfo tableInfo) throws Exception {
	// Base table and column come from the operation (the column's type is read from the table); an
	// operation without them has them read from the dictionary.
	return get(dbSession,
		tableInfo.getIndexSchemaName(), tableInfo.getIndexName(),
		tableInfo.getIndexPartition(),
		tableInfo.getBaseSchemaName(), tableInfo.getBaseTableName(), tableInfo.getIndexedColumn(), null);
    }

    /**
     * Empties both static caches, so the next get of each key stores a new descriptor.
     */
    public static void clearCache() {
	byTableName.clear();
	byIndexName.clear();
    }

    /**
     * Both names are derived from idxTableQName only.
     */
    public String getUpdateLogTableName() {
	return Indexing.generateUpdateLogTableName(idxTableQName);
    }

    public String getUpdateLogSeqName() {
	return Indexing.generateUpdateLogSeqName(idxTableQName);
    }

    public JcMetaDataFunctions getMetaDataFunctions() {
	return metaData;
    }

    public boolean isMarkushIndex() throws Exception {
	return getTableType() == 3;
    }

    public boolean isQueryIndex() throws Exception {
	return getTableType() == 4;
    }

    /**
     * Runs a select on the index table and reads cd_structure's JDBC type from the result
     * metadata, without fetching any row.
     */
    public int getStructureColumnType() throws SQLException {
	if (structureColumnType == null) {
	    ResultSet rset = null;
	    String sql =
		"select cd_structure from " + getIdxTableQName();
	    PreparedStatement pstmt = dbSession.prepareStatement(sql);
	    try {
		rset = pstmt.executeQuery();
		structureColumnType =
		    new Integer(rset.getMetaData().getColumnType(1));
	    } catch (SQLException sqlE) {
		if (logger.isDebugEnabled()) {
		    logger.debug("Problem with executing " + sql);
		}
		// Insufficient privileges (ORA-01031) on a JChem table
		if (isJChemTable() && sqlE.getErrorCode() == 1031) {
		    return 0;
		} else {
		    throw sqlE;
		}
	    } finally {
		dbSession.close(rset, pstmt);
	    }
	}
	return structureColumnType.intValue();
    }

    /**
     * Overrides whatever type was read or given, until reset clears it.
     */
    public void setStructureColumnType(int structureColumnType) {
	this.structureColumnType = new Integer(structureColumnType);
    }

    /**
     * Returns the flag as 1 or 0.
     */
    public int isDuplicateFiltering() {
	return duplicateFiltering ? 1 : 0;
    }

    public String getHaltOnBadFormat() {
	return haltOnBadFormat;
    }

    /**
     * Inverse of getColumnTypeByName: Types.CLOB gives "CLOB"; any other code throws
     * UnsupportedOperationException.
     */
    private static String getColumnNameByType(int columnType) {
	if (java.sql.Types.BLOB == columnType) {
	    return "BLOB";
	}
	if (java.sql.Types.CLOB == columnType) {
	    return "CLOB";
	}
	if (java.sql.Types.VARCHAR == columnType) {
	    return "VARCHAR2";
	}
	throw new UnsupportedOperationException(
		columnType + " column type conversion not supported");
    }

    /**
     * A null name yields null, leaving the type to be read from the table later.
     */
    private static Integer getColumnTypeByNameNullChecked(String columnTypeName) {
	if (columnTypeName == null) {
	    return null;
	}
	return new Integer(getColumnTypeByName(columnTypeName));
    }

    /**
     * Matching ignores case, so "clob" gives Types.CLOB; unknown names throw
     * UnsupportedOperationException.
     */
    public static int getColumnTypeByName(String columnTypeName) {
	if ("BLOB".equalsIgnoreCase(columnTypeName)) {
	    return java.sql.Types.BLOB;
	}
	if ("CLOB".equalsIgnoreCase(columnTypeName)) {
	    return java.sql.Types.CLOB;
	}
	if ("VARCHAR2".equalsIgnoreCase(columnTypeName)) {
	    return java.sql.Types.VARCHAR;
	}
	throw new UnsupportedOperationException(
		columnTypeName + " column type conversion not supported");
    }

}
