package beldetia.jchem.cartridge.dml;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.db.UpdateHandler;
import beldetia.jchem.db.UpdateLogCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a table's changes to its log table, a row per cache registered for its property table
 * (in the registration table "PROPERTYTABLE_CR"), as the caches read them: the texts and type
 * codes of {@link UpdateLogCache}.
 */
public class UpdateLogProcessor {

    public void addLog(Connection con, JCartIndexDescriptor idxDescriptor, byte updateType, int cdId)
            throws SQLException {
        String info = UpdateLogCache.createLogInfo(updateType, cdId, true);
        if (info == null) {
            return;
        }
        List<String> cacheIds = new ArrayList<String>();
        PreparedStatement ps = con.prepareStatement("SELECT cache_id FROM " + idxDescriptor.getJcptName()
                + "_CR WHERE upper(property_table) = upper(?)");
        try {
            ps.setString(1, idxDescriptor.getJcptName().substring(idxDescriptor.getJcptName().indexOf('.') + 1));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                cacheIds.add(rs.getString(1));
            }
        } catch (SQLException e) {
            return; // no cache has ever been registered
        } finally {
            ps.close();
        }
        UpdateHandler.writeLog(con, TableInfo.getLogTableName(idxDescriptor.getIdxTableQName()), cacheIds, info);
    }

    /** Forgets what is kept for the log table; rows are written at once, nothing is kept. */
    public void removeLogBuffer(String updateLogTableName) {
    }
}
