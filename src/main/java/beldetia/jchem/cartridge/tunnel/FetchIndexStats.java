package beldetia.jchem.cartridge.tunnel;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;

import java.sql.SQLException;

/**
 * carries data to retrieve index statistics by the tunnel process
 */
public class FetchIndexStats extends TableOpInfo {

    public FetchIndexStats(JCartIndexDescriptor idxDesc, SessionInfo userInfo, String userAssignedId) throws SQLException {
        // Only index and session data are carried, so the thread count is fixed at 0.
        super(idxDesc, userInfo, userAssignedId, 0);
    }

}
