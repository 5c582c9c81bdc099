package beldetia.jchem.cartridge.tunnel.index;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.SessionInfo;
import beldetia.jchem.cartridge.tunnel.TableOpInfo;

import java.sql.SQLException;

/**
 * Helper class for encapsulating information about parameters and other settings
 * pertaining to a recent Table Operation that implies (re)calculation and
 * writing of index table records for the operated table, such as a create
 * index operation, or a rebuild operation targeting the merge table.
 */
@SuppressWarnings("serial")
public class IndexingInfo extends TableOpInfo {

	/**
	 * No duplicate filtering. If the DUPLICATE_FILTERING_ON bit is set,
	 * duplicate structures should be filtered out and not inserted to the index.
	 */
	public static final int DUPLICATE_FILTERING_NONE = 0;
	/**
	 * The DUPLICATE_FILTERING_* values are single bits and combine with OR. For example 7 = ON |
	 * EXCLUSIVE | TAUTOMER, and 3 = ON | EXCLUSIVE.
	 */
	public static final int DUPLICATE_FILTERING_ON = 1;
	
	
	/**
	 * If set (if DUPLICATE_FILTERING_ON is set), this bit denotes that
	 * the given index is considered as being unique by this criterion
	 * (whatever is the criterion).
	 */
	public static final int DUPLICATE_FILTERING_EXCLUSIVE = 2;
	
	/**
	 * If set, this bit denotes tautomer duplicate filtering.
	 */
	public static final int DUPLICATE_FILTERING_TAUTOMER = 4;
	
	/**
	 * These are the possible values of the error handling mode.
	 */
	public static final String ON_ERROR_FAIL_IMMEDIATELY = "true";
	/**
	 * These are the only values getErrorHandlingMode() returns, so compare against the constants,
	 * not against raw user input.
	 */
	public static final String ON_ERROR_FAIL_AT_COMPLETION = "false";
	public static final String ON_ERROR_FAIL_NEVER = "never";
	
	/**
	 * Error messages for incorrect input.
	 */
	public static final String ERRMSG_INVALID_INSERT_SESSION_COUNT = "Currently the only valid value for insSessCnt is 1";
	
	
	/**
	 * The partitioning configuration to use for the index table, e.g. 'hash
	 * partitions automatic; lob storage as basicfile' or 'hash partitions 4'.
	 * Null and empty value implies using the default configuration of the
	 * current user's default tablespace.
	 */
	private String tablePartition;
	
	/**
	 * One of ON_ERROR_FAIL_NEVER, ON_ERROR_FAIL_AT_COMPLETION,
	 * ON_ERROR_FAIL_IMMEDIATELY
	 */
	private String errorHandlingMode;
	
	/**
	 * The name of the error table for the operation. If error table name is specified
	 * here, records of the source table that cannot be processed by the operation
	 * because of a processing error (e.g. unsupported/unparseable format) will
	 * be populated to this table.
	 */
	private String errorTableName;
	
	/**
	 * The table subtype to be applied. Currently there is no difference between
	 * values NORMAL and INDEX_RECORDS, but it may be necessary to introduce
	 * different behaviour regarding the (partitioning) configuration of the
	 * index table, and possible triggers on it.
	 */
	private String tableType;
	
	/**
	 * The "duplicate filtering" index property, as a bitmap of the
	 * DUPLICATE_FILTERING_* constants of this class.
	 */
	private int duplicateFiltering;
	
	/**
	 * Indicates whether any table-level data protection (maintenance) trigger
	 * created during this operation should be disabled.
	 */
	private boolean switchOffAllProtectionsTdf;
	
	/**
	 * The number of independent transactions to be used for inserting the index
	 * records. The generic constructor only accepts 0 or 1.
	 */
	private int insertSessionCount;
	
	/**
	 * The refresh period of this index table.
	 */
	private int refreshPeriod;
	
	/**
	 * If true, the table operation will not modify the values of the
	 * calculated table columns defined in the index configuration.
	 */
	protected boolean skipAutoCalcCt;
	
	
	/**
	 * Generic creator method.
	 * 
	 * @param rawTableSchemaName The name of the schema where the target table
	 * resides
	 * @param rawTableName the name of the target i.e. raw table being indexed
	 * @param structIndexSchemaName the name of cartridge schema containing the 
	 * index-supporting table types, auxiliary dependencies and broken down
	 * index configuration parts
	 * @param indexLeafName the name of the newly created index
	 * @param indexPartition the partition suffix of the table index partition,
	 * if it is a partition of a partitioned index
	 * @param structIdxTableName the name of the structure index table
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
	 * @param tablePartition the partitioning configuration to use for the given 
	 * table, e.g. 'hash partitions automatic; lob storage as basicfile'.
	 * Null and empty value implies using the default configuration of the
	 * current user's default tablespace.
	 * @param errorHandlingMode see {@link #parseErrorHandlingOption(String)}
	 * @param subtype see {@link #getTableType()}
	 * @param duplicateFiltering actually intended as bitmap according to the
	 * DUPLICATE_FILTERING_* constants of this class
	 * @param swoffAllProtTdf whether all protections (against ALTER TABLE 
	 * operations that may harm the index's content) specified on this table
	 * should be switched off
	 * @param insertSessionCount the number of independent transactions to be
	 * used for inserting the index records; must be 0 or 1
	 * @param refreshPeriod see {@link #getRefreshPeriod()}
	 * @param structureColumnType the type of the column containing the
	 * structures to be indexed - same as those in {@link Types}.
	 * @param errorTableName see {@link #getErrorTableName()}
	 */
	public IndexingInfo(String rawTableSchemaName, String rawTableName, String structIndexSchemaName, String indexLeafName, String indexPartition, String structIdxTableName, int subType, String jcpropTableName, SessionInfo user, String userAssignedId, int parallelism, String structColumn, String tablePartition, String errorHandlingMode, String subtype, int duplicateFiltering, boolean swoffAllProtTdf, int insertSessionCount, int refreshPeriod, int structureColumnType, String errorTableName) {
		// TableOpInfo takes structColumn before structIdxTableName, the reverse of this
		// constructor's order, and both are Strings, so a swap would compile.
		super(rawTableSchemaName, rawTableName, structIndexSchemaName, indexLeafName, indexPartition, structColumn, structIdxTableName, subType, jcpropTableName, user, userAssignedId, parallelism, structureColumnType);
		// Parsed first, so an invalid mode throws before the remaining fields are assigned.
		this.errorHandlingMode = parseErrorHandlingOption(errorHandlingMode);
		this.tablePartition = tablePartition;
		this.tableType = subtype;
		this.duplicateFiltering = duplicateFiltering;
		this.switchOffAllProtectionsTdf = swoffAllProtTdf;
		this.insertSessionCount = insertSessionCount;
		this.refreshPeriod = refreshPeriod;
		this.errorTableName = errorTableName;
		
		// Only 0 and 1 pass; for example 2 fails with the message suffix " (was 2)". Because the
		// throw happens in the constructor, no object with an invalid count is ever created.
		if(insertSessionCount > 1 || insertSessionCount < 0)
			throw new IllegalArgumentException(ERRMSG_INVALID_INSERT_SESSION_COUNT + " (was " + insertSessionCount + ")");
	}
	
	
	/**
	 * 
	 * @param idesc Helper structure describing the index being created.
	 * @param user Helper structure describing the user and JDBC session
	 * performing the request.
	 * @param userAssignedId Helper String representing the ID of the operation
	 * that user provided.
	 * @param parallelism The number of threads to be used for parallelizable
	 * subtasks.
	 * @param errorHandlingMode see {@link #parseErrorHandlingOption(String)}
	 * @param subtype see {@link #getTableType()}
	 * @param insertSessionCount see {@link #getInsertSessionCount()}
	 * @param errorTableName see {@link #getErrorTableName()}
	 * @throws SQLException 
	 */
	public IndexingInfo(JCartIndexDescriptor idesc, SessionInfo user, String userAssignedId, int parallelism, String errorHandlingMode, String subtype, int insertSessionCount, String errorTableName) throws SQLException {
		// This path leaves tablePartition null, switchOffAllProtectionsTdf false and refreshPeriod
		// 0, and it does not range-check insertSessionCount.
		super(idesc, user, userAssignedId, parallelism);
		this.errorHandlingMode = parseErrorHandlingOption(errorHandlingMode);
		this.tableType = subtype;
		this.insertSessionCount = insertSessionCount;
		this.errorTableName = errorTableName;
		// The duplicate filtering bitmap comes from the descriptor, not from a caller argument.
		this.duplicateFiltering = idesc.isDuplicateFiltering();
	}


	/**
	 * Decoder method for the user-provided error handling option.
	 * 
	 * @param haltOnBadFormat error handling option
	 * @return (One of) the constant(s) {@link #ON_ERROR_FAIL_NEVER},
	 * {@link #ON_ERROR_FAIL_AT_COMPLETION}, or
	 * {@link #ON_ERROR_FAIL_IMMEDIATELY}, standing for the close
	 * equivalent of the provided error handling setting;
	 * {@link #ON_ERROR_FAIL_IMMEDIATELY} if haltOnBadFormat is null.
	 * @throws IllegalArgumentException if haltOnBadFormat is not
	 * (case-insensitively) one of "y", "true", "i", "n", "false", "c", "nf"
	 * or "never".
	 */
	public static String parseErrorHandlingOption(String haltOnBadFormat) {
		// Null is the only input that gets a default; the empty string is not defaulted and fails
		// at the end.
		if(haltOnBadFormat == null)
			return ON_ERROR_FAIL_IMMEDIATELY;
		
		// Matching is case-insensitive, so "Y", "TRUE" and "Nf" are accepted, but surrounding
		// spaces are not trimmed and " y" is rejected.
		String userInputLc = haltOnBadFormat.toLowerCase();
		
		if (userInputLc.equals("y") || userInputLc.equals("true") || userInputLc.equals("i")) {
			return ON_ERROR_FAIL_IMMEDIATELY;
		}
		
		if (userInputLc.equals("n") || userInputLc.equals("false") || userInputLc.equals("c")) {
			return ON_ERROR_FAIL_AT_COMPLETION;
		}
		
		// The canonical values "true", "false" and "never" are accepted as input too, so parsing a
		// mode that has already been parsed returns the same mode.
		if (userInputLc.equals("nf") || userInputLc.equals(ON_ERROR_FAIL_NEVER)) {
			return ON_ERROR_FAIL_NEVER;
		}
		
		throw new IllegalArgumentException("Invalid option for haltOnBadFormat/haltOnError: " + haltOnBadFormat);
	}
	
	
	/**
	 * @return The partitioning configuration to use for the index table, e.g.
	 * 'hash partitions automatic; lob storage as basicfile' or 'hash partitions
	 * 4'.
	 * Null and empty value implies using the default configuration of the
	 * current user's default tablespace.
	 */
	public String getTablePartition() {
		return tablePartition;
	}


	/**
	 * @return The error handling mode, one of {@link #ON_ERROR_FAIL_NEVER},
	 * {@link #ON_ERROR_FAIL_AT_COMPLETION} or {@link #ON_ERROR_FAIL_IMMEDIATELY}.
	 */
	public String getErrorHandlingMode() {
		return errorHandlingMode;
	}


	/**
	 * See documentation of this parameter at constructor argument of the same
	 * name.
	 * 
	 * @return the name of the error table specified for this operation.
	 */
	public String getErrorTableName() {
		return errorTableName;
	}


	/**
	 * 
	 * @return The table subtype to be applied. Currently there is no difference
	 * between values NORMAL and INDEX_RECORDS, but it may be necessary to
	 * introduce different behaviour regarding the (partitioning) configuration
	 * of the index table, and possible triggers on it.
	 */
	public String getTableType() {
		return tableType;
	}
	
	
	/**
	 * See documentation of this parameter at constructor argument of the same
	 * name.
	 * 
	 * @return whether duplicate filtering should be applied on index records.
	 * Multi-bit representation including also the value of
	 * {@link #isUniqueLikeDuplicateFiltering()}, like the properties of
	 * JCartIndexDescriptor.
	 */
	public int getDuplicateFiltering() {
		return duplicateFiltering;
	}
	
	
	/**
	 * See documentation of this parameter at constructor argument of the same
	 * name.
	 * 
	 * @return whether duplicate filtering should be applied on index records.
	 */
	public boolean isDuplicateFiltering() {
		// Only bit 1 is tested; for example 3 and 1 both give true, while 2 and 4 give false.
		return (duplicateFiltering & DUPLICATE_FILTERING_ON) == DUPLICATE_FILTERING_ON;
	}
	
	
	/**
	 * See documentation of this parameter at constructor argument of the same
	 * name.
	 * 
	 * @return whether tautomers are filtered
	 */
	public boolean isTautomerDuplicateFiltering() {
		// Unlike the EXCLUSIVE check, this one does not require the ON bit. For example 4 gives
		// true here even though isDuplicateFiltering() is false.
		return ((duplicateFiltering & DUPLICATE_FILTERING_TAUTOMER) != 0);		
	}
	
	
	/**
	 * 
	 * @return whether all table-level protections should be switched off.
	 */
	public boolean isSwitchOffAllProtectionsTdf() {
		return switchOffAllProtectionsTdf;
	}

	
	/**
	 * See documentation of this parameter at constructor argument of the same
	 * name.
	 * 
	 * @return whether uniqueness should be enforced by the database engine on
	 * the level of index records.
	 */
	public boolean isUniqueLikeDuplicateFiltering() {
		// EXCLUSIVE only counts together with ON: 2 gives false, 3 gives true.
		if(isDuplicateFiltering())
			return (duplicateFiltering & DUPLICATE_FILTERING_EXCLUSIVE) == DUPLICATE_FILTERING_EXCLUSIVE;
		else
			return false;
	}
	
	
	/**
	 * 
	 * @return true if no calculated table column should be updated as a result
	 * of the operation, false (implicit) if they should be, and in this case
	 * all of them should be updated.
	 */
	public boolean isSkipAutoCalcCt() {
		return skipAutoCalcCt;
	}
	
	/**
	 * See documentation of this parameter at constructor argument of the same
	 * name.
	 * 
	 * @return the number of independent transactions to be used for inserting
	 * the index records
	 */
	public int getInsertSessionCount() {
		return insertSessionCount;
	}


	/**
	 * See documentation of this parameter at constructor argument of the same
	 * name.
	 * 
	 * @return the refresh period of this index.
	 */
	public int getRefreshPeriod() {
		return refreshPeriod;
	}


	@Override
	public String toString() {
		return "IndexingInfo[" + super.toString() + ",tablePartition=" + tablePartition
				+ ",errorHandlingMode=" + errorHandlingMode + ", tableType=" + tableType
				+ ", duplicateFiltering=" + duplicateFiltering
				+ ", insertSessionCount=" + insertSessionCount
				+ ", skipAutoCalcCt=" + skipAutoCalcCt
				+ ",refreshPeriod=" + refreshPeriod
				+ ", errorTableName=" + errorTableName + "]";
	}	
}
