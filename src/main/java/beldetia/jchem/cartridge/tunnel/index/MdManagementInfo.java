package beldetia.jchem.cartridge.tunnel.index;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.SessionInfo;
import beldetia.jchem.cartridge.tunnel.TableOpInfo;

import java.sql.SQLException;

/**
 * Carries a single free-form data string on top of the common table operation settings, with no
 * error handling mode or insert session count.
 */
@SuppressWarnings("serial")
public class MdManagementInfo extends TableOpInfo {

	private String data;
	
	
	/**
	 * Creates a new MdManagementInfo object with the specified parameters.
	 * 
	 * @param idesc helper structure describing the primary work object of the action
	 * @param user object of type SessionInfo describing the Oracle user and transaction
	 * @param userAssignedId the name of the operation
	 * @param parallelism number of parallel threads for processing the operation
	 * @param data data describing the operation
	 * @throws SQLException 
	 */
	public MdManagementInfo(JCartIndexDescriptor idesc, SessionInfo user, String userAssignedId, int parallelism, String data) throws SQLException {
		super(idesc, user, userAssignedId, parallelism);
		// Stored as given, with no parsing or null check.
		this.data = data;
	}
	
	/**
	 * 
	 * @return the information used for describing the operation
	 */
	public String getData() {
		return data;
	}
}
