package beldetia.jchem.cartridge.tunnel.index;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.SessionInfo;

import java.sql.SQLException;

/**
 * Helper class for encapsulating information about parameters and other 
 * settings pertaining to a recent rebuild index operation.
 */
@SuppressWarnings("serial")
public class IndexRebuildInfo extends IndexingInfo {

	/**
	 * The name of the tablespace to use for the new index records table as a
	 * whole. The selector *MOVE* denotes that a move configuration should be
	 * applied using the present tablespace of the index record table. Null
	 * is considered equivalent to *MOVE*.<br/>
	 * Empty string denotes the default tablespace of this database user.
	 */
	private String tableSpace;
	
	/**
	 * The "storage" clause to apply to the new index record table and its
	 * LOBs. The selectors *MOVE* and *ADD SPACE* denote that the storage
	 * configuration should be copied over (*MOVE*) or copied while applying
	 * some extra space settings (*ADD SPACE*). This is equivalent to null.<br/>
	 * Empty String denotes the default storage configuration of the default
	 * tablespace of this database user.
	 */
	private String storage;
	
	/**
	 * The structure standardizer configuration that should be applied for the
	 * new table index. If not null nor empty String, this configuration is 
	 * applied ignoring both the corresponding setting of the source table,
	 * and the default standardization configuration specified in the index
	 * schema. Null or empty String denotes use of the already applied standardizer
	 * configuration of the base the table. Specify *NONE* to force erasing the
	 * standardizer configuration.
	 */
	private String stdConfig;
	
	/**
	 * true if the operation should avoid re-calculating any field of the index
	 * records table, hence should only create an empty index table, or move
	 * the index records to the new table.<br/>
	 * false (i.e. implicit) means that the operation will recalculate all field 
	 * values of all records based on their structures. In this case, the
	 * rebuilt index table will be fully independent from any previously
	 * existing data.
	 */
	private boolean skipRecalculation;
	
	
	/**
	 * Creates a new IndexRebuildInfo object with arguments of the same name.
	 * 
	 * @param idesc helper structure describing the action
	 * @param user helper structure describing the user and the session performing
	 * the operation 
	 * @param userAssignedId helper String representing the ID of the operation
	 * that user provided
	 * @param parallelism the number of threads for the parallelizable parts of
	 * the operation
	 * @param haltOnBadFormat <ul>
	 * <li> <b>y</b>: unrecognized record formats in the source merge table will 
	 * cause the operation to halt,</li>
	 * <li> <b>n</b>:  unrecognized record formats in the source merge table will 
	 * NOT cause the operation to halt, and only simple counters of erroneous
	 * records will be provided to the operation report in this case.</li>
	 * <li> <b>i</b>: unrecognized record formats will cause the operation to halt 
	 * without committing any modification of the populated structure index;</li>
	 * <li> <b>c</b>: unrecognized record formats will cause the operation to halt 
	 * after committing all modification related to all other input records;</li>
	 * <li> empty, in which case the default behaviour (i.e. result in
	 * IllegalArgumentException being thrown) is applied.</li>
	 * <li> <b>nf</B>: erroneous structure format i.e. not correctly specified 
	 * or not supported records should simply be ignored in the input merge table data.</li>
	 * </ul>
	 * @param subtype the type of the target i.e. merge table
	 * @param insertSessionCount the number of independent transactions to be
	 * used for writing the (calculated) data to the index table
	 * @param tableSpace see {@link #getTableSpace()}
	 * @param storage see {@link #getStorage()}
	 * @param stdConfig see {@link #getStdConfig()}
	 * @param skipRecalculation see {@link #isSkipRecalculation()}
	 * @param skipAutoCalcCt true if no calculated table column should be updated
	 * as a result of the operation, false (implicit) if they should be, and
	 * in this case all of them should be updated.
	 * @param errorTableName the name of an optional error table to write
	 * information about erroneous input records to
	 * @throws SQLException 
	 */
	public IndexRebuildInfo(JCartIndexDescriptor idesc, SessionInfo user, String userAssignedId, int parallelism, String haltOnBadFormat, String subtype, int insertSessionCount, String tableSpace, String storage, String stdConfig, boolean skipRecalculation, boolean skipAutoCalcCt, String errorTableName) throws SQLException {
		// haltOnBadFormat is parsed by the superclass: "y", "true" and "i" mean fail immediately;
		// "n", "false" and "c" mean fail at completion; "nf" and "never" mean never fail. Null
		// means fail immediately, and "" or anything else throws IllegalArgumentException.
		super(idesc, user, userAssignedId, parallelism, haltOnBadFormat, subtype, insertSessionCount, errorTableName);
		// Null and "" mean different things here: null means *MOVE*, while "" means the user's
		// default tablespace. Callers must not collapse one into the other.
		this.tableSpace = tableSpace;
		// As with tableSpace, null copies the storage settings over, while "" selects the default
		// storage of the default tablespace.
		this.storage = storage;
		// Null or "" keeps the standardizer configuration already in use; the literal *NONE*
		// erases it, and any other value replaces it.
		this.stdConfig = stdConfig;
		this.skipRecalculation = skipRecalculation;
		// Sets the protected superclass field. Among these classes only the rebuild operation sets
		// it, so for the others it stays false.
		this.skipAutoCalcCt = skipAutoCalcCt; 
	}


	/**
	 * 
	 * @return The name of the tablespace to use for the new index records
	 * table as a whole. The selector *MOVE* denotes that a move configuration
	 * should be applied using the present tablespace of the index record table.
	 * Null is considered equivalent to *MOVE*.
	 * Empty string denotes the default tablespace of this database user.
	 */
	public String getTableSpace() {
		return tableSpace;
	}


	/**
	 * 
	 * @return The "storage" clause to apply to the new index record table and
	 * its LOBs. The selectors *MOVE* and *ADD SPACE* denote that the storage
	 * configuration should be copied over (*MOVE*) or copied while applying
	 * some extra space settings (*ADD SPACE*). This is equivalent to null.
	 * Empty String denotes the default storage configuration of the default
	 * tablespace of this database user.
	 */
	public String getStorage() {
		return storage;
	}


	/**
	 * 
	 * @return The structure standardizer configuration that should be applied
	 * for the new table index. If not null nor empty String, this configuration
	 * is applied ignoring both the corresponding setting of the source table,
	 * and the default standardization configuration specified in the index
	 * schema. Null or empty String denotes use of the already applied
	 * standardizer configuration of the base the table. Specify *NONE* to
	 * force erasing the standardizer configuration.
	 */
	public String getStdConfig() {
		return stdConfig;
	}


	/**
	 * 
	 * @return true if the operation should avoid re-calculating any field of
	 * the index records table, hence should only create an empty index table,
	 * or move the index records to the new table.
	 * false (implicit) means that the operation will recalculate all field
	 * values of all records based on their structures. In this case, the
	 * rebuilt index table will be fully independent from any previously
	 * existing data.
	 */
	public boolean isSkipRecalculation() {
		return skipRecalculation;
	}

	
	@Override
	public String toString() {
		// skipAutoCalcCt is not repeated here because the superclass part of the string already
		// prints it.
		return "IndexRebuildInfo[" + super.toString() + ", tableSpace=" + tableSpace + ", storage=" + storage  + ", stdConfig=" + stdConfig +  ", skipRecalculation=" + skipRecalculation + "]";
	}
}
