package beldetia.jchem.cartridge.dml;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.db.UpdateHandler;
import beldetia.jchem.db.UpdateLogCache;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Writes a table's changes to its log table, a row per cache registered for its property table
 * (in the registration table "PROPERTYTABLE_CR"), as the caches read them: the texts and type
 * codes of {@link UpdateLogCache}.
 */
public class UpdateLogProcessor {

    public void addLog(Connection con, JCartIndexDescriptor idxDescriptor, byte updateType, int cdId)
            throws SQLException {
        String info = UpdateLogCache.createLogInfo(updateType, cdId, true);
        if (info == null || !DatabaseProperties.tableExists(con, idxDescriptor.getJcptName() + "_CR")) {
            return; // no cache has ever been registered
        }
        ConnectionHandler conh = new ConnectionHandler();
        conh.setConnection(con);
        conh.setPropertyTable(idxDescriptor.getJcptName());
        UpdateHandler.writeLog(con, TableInfo.getLogTableName(idxDescriptor.getIdxTableQName()),
                DatabaseProperties.getRegisteredCacheIds(conh), info);
    }

    /** Forgets what is kept for the log table; rows are written at once, nothing is kept. */
    public void removeLogBuffer(String updateLogTableName) {
    }
}
