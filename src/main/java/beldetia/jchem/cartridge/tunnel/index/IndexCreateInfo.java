package beldetia.jchem.cartridge.tunnel.index;

import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.tunnel.SessionInfo;

/**
 * A helper class for encapsulating information about parameters and other
 * settings pertaining to a recent create chemical index operation.
 */
@SuppressWarnings("serial")
public class IndexCreateInfo extends IndexingInfo {
	
	/**
	 * The name of the tablespace to use for the index records table as a whole. 
	 * Null or empty string denotes the default tablespace of this database user.
	 */
	private String tablespaceName;
	
	/**
	 * The configuration of the standardizer module, in the form of a serialized
	 * JSON string provided by the STANDARDIZER type in the current cartridge
	 * version, encoding the absolute file path of the configuration file.
	 * Null or empty string implies that this index will be configured without
	 * usage of a standardizer module.
	 */
	private String stndzerConfig;
	
	/**
	 * The expected main implicit fingerprint lengths.
 	 * <ol>
 	 * <li> the expected length of base implicit fingerprints </li>
	 * <li> the expected length of first kind of directed implicit fingerprints, if any </li>
	 * <li> the expected length of second kind of directed implicit fingerprints, if any </li>
	 * <li> the expected length of third kind of directed implicit fingerprints, if any </li>
	 * </ol>
	 * The argument of smaller than 1 denote that this fp type is not enabled,
	 * in which case this element of this array is ignored.
	 * <p>
	 * The array can be null, in which case the hard-defined default configuration
	 * will be applied (i.e. base IFPs with default length, and no directed IFPs).
	 * <p>
	 * The array can also be shorter than 4 elements - in this case all missing
	 * values are completed from the hard-defined default configuration (see-above).
	 */
	private int[] fpProperties;
	
	/**
	 * true if stereo properties are to be used for recognition of duplicate structures,
	 * false (implicit) if only chemical properties are to be used for that purpose.
	 */
	private boolean absoluteStereo;
	
	/**
	 * The "storage close" clause to apply for the LOBs of the index record table
	 * - normally of form "compress deduplicate", "nocompress nodeduplicate", 
	 *  "compress nodeduplicate", or "nocompress deduplicate". 
	 */
	private String storageClose;
	
	/**
	 * The configuration of the implicit fingerprints to create (and their
	 * corresponding query operator: default the same as the fingerprint settings,
	 * but is configurable), in the form of a serialized JSON string provided
	 * by the STRUCTURE_FPS type in the current cartridge version. If any
	 * parameter of any fingerprint configured in this string differs from the
	 * defaults (i.e. "default" and "no_stereo"), then these parameters will
	 * override the corresponding view properties, and also the ifp default and
	 * no_stereo properties. Null or empty string implies that this index will
	 * be created with default parameters for all enabled fp types and the fp
	 * containment query operator (DOESNTCARE or NOSTEREO depending on whether
	 * "absoluteStereo" is set to true.
	 */
	private String structFpConfig;
	
	/**
	 * The containing schema and names of calculated record-associated table
	 * columns -if any (as a String array of even length)- where the calculated
	 * values should be written.
	 */
	private String[] autoCalcCts;

	/**
	 * The names of calculated record-associated table columns - if any - where
	 * the calculated values should be written.
	 */
	private String[] autoCalcCtsWcn;
	
	/**
	 * Names-only counterpart of getAutoCalcCts(). The stored array is returned by reference, and
	 * there is no setter, so it only changes through the constructor.
	 */
	public String[] getAutoCalcCtsWcn() {
		return autoCalcCtsWcn;
	}

	/**
	 * 
	 * @param rawTableSchemaName The name of the schema where the target table
	 * resides
	 * @param rawTableName the name of the target i.e. raw table being indexed
	 * @param structIndexSchemaName the name of cartridge schema containing the 
	 * index-supporting table types, and auxiliary dependencies; not leaf identifier,
	 * but a valid sgeneric qualified name (i.e. either an identifier valid
	 * in the current catalogue, or a Java String literal)
	 * @param indexName the name of the newly created index
	 * @param indexPartition the partition suffix of the table index partition,
	 * if it is a partition of a partitioned index
	 * @param idxTableQName the name of the structure index table
	 * @param subType see {@link JCartIndexDescriptor#genericStructIndexSubtype}
	 * @param jcpropTableName the name of the table template that configures the
	 *  structure index table
	 * @param user helper structure describing the user and JDBC session
	 * performing the request
	 * @param userAssignedId helper String representing the ID of the operation
	 * that user provided
	 * @param parallelism the number of threads to be used for parallelizable
	 * subtasks
	 * @param structColumn the name of the structure column, which values are
	 * indexed
	 * @param duplicateFiltering actually intended as bitmap according to the
	 * DUPLICATE_FILTERING_* constants of this class
	 * @param swoffAllProtTdf whether all protections (against ALTER TABLE 
	 * operations that may harm the index's content) specified on this table
	 * should be switched off
	 * @param insertSessionCount the number of independent transactions to be
	 * used for inserting the index records
	 * @param tablespaceName the name of the tablespace to use for the index
	 * records table as a whole. Use the default tablespace of this database user
	 * if empty string or null is provided.
	 * @param stndzerConfig the configuration of the standardizer module, in the
	 * form of a serialized JSON string provided by the STANDARDIZER type in the
	 * current cartridge version, encoding the absolute file path of the
	 * configuration file. Null or empty string implies that this index will be
	 * configured without usage of a standardizer module.
	 * @param fpProperties see {@link #getFpProperties()}
	 * @param tablePartition see {@link #getTablePartition()}
	 * @param structFpConfig see {@link #getStructFpConfig()}
	 * @param absoluteStereo see {@link #isAbsoluteStereo()}
	 * @param storageClose see {@link #getStorageClose()}
	 * @param onError the error handling option, see
	 * {@link IndexingInfo#parseErrorHandlingOption(String)}
	 * @param subtype see {@link #getTableType()}
	 * @param autoCalcCts The containing schema and names of calculated record-
	 * associated table columns -if any (as a String array of even length)-
	 * where the calculated values should be written.
	 * @param autoCalcCtsWcn see {@link #getAutoCalcCtsWcn()}
	 * @param refreshPeriod see {@link #getRefreshPeriod()}
	 * @param structureColumnType the type of the column containing the
	 * structures to be indexed - same as those in {@link Types}.
	 * @param errorTableName see {@link #getErrorTableName()}
	 */
	public IndexCreateInfo(String rawTableSchemaName, String rawTableName, String structIndexSchemaName, String indexName, String indexPartition, String idxTableQName, int subType, String jcpropTableName, SessionInfo user, String userAssignedId, int parallelism, String structColumn, int duplicateFiltering, boolean swoffAllProtTdf, int insertSessionCount, String tablespaceName, String stndzerConfig, int[] fpProperties, String tablePartition, String structFpConfig, boolean absoluteStereo, String storageClose, String onError, String subtype, String[] autoCalcCts, String[] autoCalcCtsWcn, int refreshPeriod, int structureColumnType, String errorTableName) {
		// Argument order differs from this constructor's: tablePartition, onError and subtype move
		// ahead of duplicateFiltering, and most of these are Strings or ints, so a swap still
		// compiles. The int subType (index subtype) and the String subtype (table type) are
		// separate values. The superclass throws IllegalArgumentException for insertSessionCount
		// outside 0..1 or an invalid onError before any field of this class is set.
		super(rawTableSchemaName, rawTableName, structIndexSchemaName, indexName, indexPartition, idxTableQName, subType, jcpropTableName, user, userAssignedId, parallelism, structColumn, tablePartition, onError, subtype, duplicateFiltering, swoffAllProtTdf, insertSessionCount, refreshPeriod, structureColumnType, errorTableName);
		this.tablespaceName = tablespaceName;
		this.stndzerConfig = stndzerConfig;
		// Stored without padding or defaulting; a null array or one shorter than 4 elements is
		// kept as is, so readers must apply the defaults for missing or sub-1 entries themselves.
		this.fpProperties = fpProperties;
		this.structFpConfig = structFpConfig;
		// Independent of the duplicateFiltering bitmap; when true, stereo properties count in
		// duplicate recognition whatever that bitmap says.
		this.absoluteStereo = absoluteStereo;
		this.storageClose = storageClose;
		// An even length is expected, one schema and one name per column, for example {"S", "C1",
		// "S", "C2"} for two columns. Neither that nor consistency with autoCalcCtsWcn is checked
		// here.
		this.autoCalcCts = autoCalcCts;
		this.autoCalcCtsWcn = autoCalcCtsWcn;
	}

	
	/**
	 * 
	 * @return The configuration of the standardizer module, in the form of a
	 * serialized JSON string provided by the STANDARDIZER type in the current
	 * cartridge version, encoding the absolute file path of the configuration
	 * file. Null or empty string implies that this index will be configured
	 * without usage of a standardizer module.
	 */
	public String getStndzerConfig() {
		// Null and empty are not normalized, so consumers must treat both as "no standardizer".
		return stndzerConfig;
	}
	
	
	/**
	 * 
	 * @param stndzerConfig the configuration of the standardizer module, in the
	 * form of a serialized JSON string provided by the STANDARDIZER type in the
	 * current cartridge version, encoding the absolute file path of the
	 * configuration file. Null or empty string implies that this index will be
	 * configured without usage of a standardizer module.
	 */
	public void setStndzerConfig(String stndzerConfig) {
		this.stndzerConfig = stndzerConfig;
	}
	
	
	/**
	 * The expected main implicit fingerprint lengths.
 	 * <ol>
 	 * <li> the expected length of base implicit fingerprints </li>
	 * <li> the expected length of first kind of directed implicit fingerprints, if any </li>
	 * <li> the expected length of second kind of directed implicit fingerprints, if any </li>
	 * <li> the expected length of third kind of directed implicit fingerprints, if any </li>
	 * </ol>
	 * The argument of smaller than 1 denote that this fp type is not enabled,
	 * in which case this element of this array is ignored.
	 * <p>
	 * The array can be null, in which case the hard-defined default configuration
	 * will be applied (i.e. base IFPs with default length, and no directed IFPs).
	 * <p>
	 * The array can also be shorter than 4 elements - in this case all missing
	 * values are completed from the hard-defined default configuration (see-above).
	 */
	public int[] getFpProperties() {
		// Returns the stored array, possibly null or shorter than 4 elements; writing into it
		// changes this object's configuration.
		return fpProperties;
	}
	
	
	/**
	 * see {@link #getFpProperties()}
	 * @param fpProperties see {@link #getFpProperties()}
	 */
	public void setFpProperties(int[] fpProperties) {
		// Replaces the reference only; no length or value check is made.
		this.fpProperties = fpProperties;
	}


	/**
	 * 
	 * @return The name of the tablespace to use for the index records table as a
	 * whole. Null or empty string are also accepted, denoting use of the default
	 * tablespace of this database user.
	 */
	public String getTablespaceName() {
		// Both null and "" can come back here and both mean the user's default tablespace, so test
		// for both.
		return tablespaceName;
	}
	
	/**
	 * Simple setter method for the name of the tablespace to use for the index
	 * records table as a whole. null and empty string are also accepted,
	 * denoting use of the default tablespace of this database user.
	 * @param tablespaceName the name of the tablespace to use for the index
	 * records table as a whole. null and empty string are also accepted,
	 * denoting use of the default tablespace of this database user.
	 */
	public void setTablespaceName(String tablespaceName) {
		// No normalization, so "" and null both remain possible after this call.
		this.tablespaceName = tablespaceName;
	}


	/**
	 *
	 * @return false (implicit), if the index being operated on is insensitive to
	 * atomic stereo information; true if stereo atom properties (N,D,R,relcfg...)
	 * should be taken into account in recognition of duplicate atoms, regardless
	 * of the respective contained duplicate filtering setting.
	 */
	public boolean isAbsoluteStereo() {
		// Only the stored flag is returned; it is not derived from getDuplicateFiltering().
		return absoluteStereo;
	}

	/**
	 *
	 * @param absoluteStereo false (implicit), if the index being operated on is
	 * insensitive to atomic stereo information; true if stereo atom properties
	 * (N,D,R,relcfg...) should be taken into account in recognition of duplicate
	 * atoms, regardless of the respective contained duplicate filtering setting.
	 */
	public void setAbsoluteStereo(boolean absoluteStereo) {
		this.absoluteStereo = absoluteStereo;
	}


	/**
	 * 
	 * @return The "storage close" clause to apply for the LOBs of the index
	 * record table - normally of form "compress deduplicate", "nocompress
	 * nodeduplicate", "compress nodeduplicate", or "nocompress deduplicate".
	 */
	public String getStorageClose() {
		// The four listed clauses are the usual values, but nothing restricts the string, and it
		// is not checked here.
		return storageClose;
	}

	/**
	 * 
	 * @param storageClose the "storage close" clause to apply for the LOBs of
	 * the index record table - normally of form "compress deduplicate",
	 * "nocompress nodeduplicate", "compress nodeduplicate", or "nocompress
	 * deduplicate".
	 */
	public void setStorageClose(String storageClose) {
		this.storageClose = storageClose;
	}

	
	/**
	 * 
	 * @return The configuration of the implicit fingerprints to create (and
	 * their corresponding query operator: default the same as the fingerprint
	 * settings, but is configurable), in the form of a serialized JSON string
	 * provided by the STRUCTURE_FPS type in the current cartridge version. If
	 * any parameter of any fingerprint configured in this string differs from
	 * the defaults (i.e. "default" and "no_stereo"), then these parameters will
	 * override the corresponding view properties, and also the ifp default and
	 * no_stereo properties. Null or empty string implies that this index will
	 * be created with default parameters for all enabled fp types and the fp
	 * containment query operator (DOESNTCARE or NOSTEREO depending on whether
	 * "absoluteStereo" is set to true.
	 */
	public String getStructFpConfig() {
		// May be null or empty, meaning defaults for every enabled fingerprint type, with the
		// query operator chosen by isAbsoluteStereo().
		return structFpConfig;
	}


	/**
	 * 
	 * @param structFpConfig the configuration of the implicit fingerprints to
	 * create (and their corresponding query operator: default the same as the
	 * fingerprint settings, but is configurable), in the form of a serialized
	 * JSON string provided by the STRUCTURE_FPS type in the current cartridge
	 * version. If any parameter of any fingerprint configured in this string
	 * differs from the defaults (i.e. "default" and "no_stereo"), then these
	 * parameters will override the corresponding view properties, and also the
	 * ifp default and no_stereo properties. Null or empty string implies that
	 * this index will be created with default parameters for all enabled fp
	 * types and the fp containment query operator (DOESNTCARE or NOSTEREO
	 * depending on whether "absoluteStereo" is set to true.
	 */
	public void setStructFpConfig(String structFpConfig) {
		this.structFpConfig = structFpConfig;
	}


	/**
	 * 
	 * @return The containing schema and names of calculated record-associated
	 * table columns -if any (as a String array of even length)- where the
	 * calculated values should be written.
	 */
	public String[] getAutoCalcCts() {
		// Returns the stored array by reference; its even length is only expected, not enforced.
		return autoCalcCts;
	}


	/**
	 * 
	 * @param autoCalcCts The containing schema and names of calculated record-
	 * associated table columns -if any (as a String array of even length)-
	 * where the calculated values should be written.
	 */
	public void setAutoCalcCts(String[] autoCalcCts) {
		// Replaces only the schema-qualified list; autoCalcCtsWcn is left unchanged.
		this.autoCalcCts = autoCalcCts;
	}

	
	@Override
	public String toString() {
		// Arrays go through JFunctions.toString, because Java's default array toString prints only
		// a type tag and hash, not the elements.
		return "IndexCreateInfo[" + super.toString() + ", tablespaceName=" + tablespaceName + ", stndzerConfig=" + stndzerConfig +  ", fpProperties=" + JFunctions.toString(fpProperties) +  ", absoluteStereo=" + absoluteStereo + ", storageClose=" + storageClose + ", structFpConfig=" + structFpConfig + ", autoCalcCts=" + JFunctions.toString(autoCalcCts) + ", autoCalcCtsWcn=" + JFunctions.toString(autoCalcCtsWcn) + "]";
	}
}
