package beldetia.jchem.cartridge.tunnel.index;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.SessionInfo;

import java.sql.SQLException;

/**
 * Helper class for encapsulating information about parameters and other settings
 * pertaining to a recent CREATE MOL_DESCRIPTORS Table Operation.
 */
@SuppressWarnings("serial")
public class CreateMolDescInfo extends IndexingInfo {
	
	/**
	 * The arguments provided for the molecular descriptor calculation.
	 */
	private String mdDescParams;
	
	
	/**
	 * Constructs a new CreateMolDescInfo object with the specified
	 * parameters.
	 * 
	 * @param idxDesc helper structure describing the affected index
	 * @param user helper structure describing the user and JDBC session
	 * performing the request
	 * @param userAssignedId helper String representing the ID of the operation
	 * that user provided
	 * @param parallelism the number of threads to be used for parallelizable
	 * subtasks
	 * @param insertSessionCount the number of independent transactions to be
	 * used for inserting the index records.
	 * @param mdDescParams The arguments specified for the molecular descriptor
	 * calculation, in the format of a Java literal representing a String list,
	 * in the form of: '[descriptors][];[key1]:[value1];[key2]:[value2];...[keyN]:[valueN]'.
	 * Must not be null, but can be an empty string.
	 * @param errorHandlingMode the error handling mode to apply while
	 * processing table data (expected values: {@link IndexingInfo#ON_ERROR_FAIL_AT_COMPLETION},
	 * {@link IndexingInfo#ON_ERROR_FAIL_IMMEDIATELY}, {@link IndexingInfo#ON_ERROR_FAIL_NEVER});
	 * null implies {@link IndexingInfo#ON_ERROR_FAIL_IMMEDIATELY}, an empty or
	 * invalid value is rejected with an IllegalArgumentException
	 * @param errorTableName the name of an optional error table to write
	 * information about erroneous input records to
	 * @throws SQLException 
	 */
	public CreateMolDescInfo(JCartIndexDescriptor idxDesc, SessionInfo user, String userAssignedId, int parallelism, int insertSessionCount, String mdDescParams, String errorHandlingMode, String errorTableName) throws SQLException {
		// Table subtype is passed as null, so getTableType() is always null for this operation.
		// The error handling mode is parsed by the superclass: null means fail immediately, and an
		// empty or unknown value throws IllegalArgumentException.
		super(idxDesc, user, userAssignedId, parallelism, errorHandlingMode, null, insertSessionCount, errorTableName);
		// The "must not be null" rule for mdDescParams is documented but not checked here; the
		// value is stored as given.
		this.mdDescParams = mdDescParams;
	}

	/**
	 * 
	 * @return the arguments specified for the molecular descriptor calculation,
	 * in the format of a Java literal representing a String list, in the form
	 * of: '[descriptors][];[key1]:[value1];[key2]:[value2];...[keyN]:[valueN]'.
	 * Must not be null, but can be an empty string.
	 */
	public String getMdDescParams() {
		return mdDescParams;
	}

	/**
	 * 
	 * @param mdDescParams The arguments specified for the molecular descriptor
	 * calculation, in the format of a Java literal representing a String list,
	 * in the form of: '[descriptors][];[key1]:[value1];[key2]:[value2];...[keyN]:[valueN]'.
	 * Must not be null, but can be an empty string.
	 */
	public void setMdDescParams(String mdDescParams) {
		// No format check: any string, including null, replaces the previous parameters.
		this.mdDescParams = mdDescParams;
	}

}
