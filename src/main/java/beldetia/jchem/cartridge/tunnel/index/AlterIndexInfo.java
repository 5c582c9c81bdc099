package beldetia.jchem.cartridge.tunnel.index;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.SessionInfo;

import java.sql.SQLException;

/**
 * Helper class for encapsulating information about parameters and other settings
 * pertaining to a recent ALTER INDEX Table Operation.
 */
@SuppressWarnings("serial")
public class AlterIndexInfo extends IndexingInfo {
	
	/**
	 * The containing schema and name of calculated table columns (according to
	 * the system-managed configuration) that should be dropped by the alter index
	 * operation. This list can be empty.
	 */
	private String[] delCts;
	
	/**
	 * The containing schema and name of calculated table columns (according to
	 * the system-managed configuration) that should be added by the alter index
	 * operation. This list can be empty.
	 */
	private String[] addCts;

	/**
	 * The names of calculated table columns (according to the system-managed
	 * configuration) that should be dropped by the "alter index" operation. This
	 * list can be empty.
	 */
	private String[] delCtsWcn;

	/**
	 * The names of calculated table columns (according to the system-managed
	 * configuration) that should be added by the alter index operation. This 
	 * list can be empty.
	 */
	private String[] addCtsWcn;

	/**
	 * Creates a new info object with the specified parameters.
	 * 
	 * @param idesc Helper structure describing the affected index.
	 * @param user Helper structure describing the user and JDBC session performing
	 * the request.
	 * @param userAssignedId Helper String representing the ID of the operation that
	 * user provided.
	 * @param parallelism The number of threads to be used for parallelizable subtasks.
	 * @param haltOnBadFormat The error handling mode to apply while processing
	 * table data.
	 * @param subtype The type of the table containing the index before the ALTER
	 * INDEX operation.
	 * @param insertSessionCount The number of independent transactions to be
	 * used for inserting the records to the target table.
	 * @param delCts The containing schema and name of calculated table columns
	 * (according to the system-managed configuration) that should be dropped by
	 * the alter index operation. This list can be empty
	 * @param addCts The containing schema and name of calculated table columns
	 * (according to the system-managed configuration) that should be added by
	 * the alter index operation. This list can be empty
	 * @param delCtsWcn The names of calculated table columns that should be
	 * dropped by the alter index operation. This list can be empty
	 * @param addCtsWcn The names of calculated table columns that should be
	 * added by the alter index operation. This list can be empty
	 * @param errorTableName the name of an optional error table to write 
	 * information about erroneous input records to.
	 * @throws SQLException 
	 */
	public AlterIndexInfo(JCartIndexDescriptor idesc, SessionInfo user, String userAssignedId, int parallelism, String haltOnBadFormat, String subtype, int insertSessionCount, String[] delCts, String[] addCts, String[] delCtsWcn, String[] addCtsWcn, String errorTableName) throws SQLException {
		// The descriptor-based superclass constructor runs haltOnBadFormat through
		// parseErrorHandlingOption, so null becomes ON_ERROR_FAIL_IMMEDIATELY and an empty or
		// unknown value throws IllegalArgumentException. That path does not range-check
		// insertSessionCount; only the generic IndexingInfo constructor rejects values outside
		// 0..1.
		super(idesc, user, userAssignedId, parallelism, haltOnBadFormat, subtype, insertSessionCount, errorTableName);
		// All four arrays are stored by reference without a null check or copy, so later changes
		// the caller makes to an array show through the getters.
		this.delCts = delCts;
		this.addCts = addCts;
		this.delCtsWcn = delCtsWcn;
		this.addCtsWcn = addCtsWcn;
	}

	/**
	 * @return The containing schema and name of calculated table columns
	 * (according to the system-managed configuration) that should be
	 * dropped by the alter index operation. This list can be empty.
	 */
	public String[] getDelCts() {
		// Returns the stored array itself; writing into it changes this object's state.
		return delCts;
	}

	/**
	 * @param delCts The containing schema and name of calculated table columns
	 * (according to the system-managed configuration) that should be dropped
	 * by the alter index operation. This list can be empty.
	 */
	public void setDelCts(String[] delCts) {
		// Only the schema-qualified list is replaced; delCtsWcn keeps its old value, so callers
		// relying on both lists must keep them in step themselves.
		this.delCts = delCts;
	}

	/**
	 * @return The containing schema and name of calculated table columns
	 * (according to the system-managed configuration) that should be added
	 * by the alter index operation. This list can be empty.
	 */
	public String[] getAddCts() {
		return addCts;
	}

	/**
	 * 
	 * @param addCts The containing schema and name of calculated table columns
	 * (according to the system-managed configuration) that should be added
	 * by the alter index operation. This list can be empty.
	 */
	public void setAddCts(String[] addCts) {
		// addCtsWcn is not updated here and has no setter, so the two "add" lists can diverge
		// after this call.
		this.addCts = addCts;
	}

	/**
	 * @return The names of calculated table columns (according to the
	 * system-managed configuration) that should be dropped by the alter index
	 * operation. This list can be empty.
	 */
	public String[] getDelCtsWcn() {
		// Names-only counterpart of getDelCts(); the array is returned by reference.
		return delCtsWcn;
	}

	/**
	 * @return The names of calculated table columns (according to the
	 * system-managed configuration) that should be added by the alter index
	 * operation. This list can be empty.
	 */
	public String[] getAddCtsWcn() {
		return addCtsWcn;
	}

}
