package beldetia.jchem.cartridge.servlets.indexing;

import beldetia.jchem.db.DatabaseProperties;
import beldetia.util.ConnectionHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * Registers the cartridge server's cache in the cache registration table of a property table,
 * so that changes of the structure tables of that property table are logged for it.
 */
public class CacheIdManagement {

    /** Identifies this server run. */
    private static final String SERVER_ID = UUID.randomUUID().toString();

    /**
     * The server's cache id for a property table (32 characters, the width of the log tables'
     * cache_id; the registration table keys its rows by it).
     */
    public static String getCacheId(String jcpropTableName) {
        return UUID.nameUUIDFromBytes((SERVER_ID + jcpropTableName.toUpperCase()).getBytes())
                .toString().replace("-", "");
    }

    /**
     * Registers the server's cache for the property table (protected from expiry) unless it is
     * registered already, and commits.
     * @param ch the connection
     * @param jccOwner the schema owning the cartridge
     * @param jcpropTableName the property table
     */
    public void registerCacheIdsForJcb(ConnectionHandler ch, String jccOwner, String jcpropTableName)
            throws SQLException {
        ConnectionHandler conh = new ConnectionHandler();
        conh.setConnection(ch.getConnection());
        conh.setPropertyTable(jcpropTableName);
        String crTable = DatabaseProperties.getCacheRegistrationTableName(conh);
        String cacheId = getCacheId(jcpropTableName);
        PreparedStatement ps = ch.getConnection().prepareStatement(
                "SELECT COUNT(*) FROM " + crTable + " WHERE cache_id = ?");
        try {
            ps.setString(1, cacheId);
            ResultSet rs = ps.executeQuery();
            rs.next();
            if (rs.getInt(1) > 0) {
                return;
            }
        } finally {
            ps.close();
        }
        ps = ch.getConnection().prepareStatement("INSERT INTO " + crTable
                + " (cache_id, registration_time, is_protected, property_table) VALUES (?, ?, 1, ?)");
        try {
            ps.setString(1, cacheId);
            ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            ps.setString(3, jcpropTableName);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        ch.getConnection().commit();
    }
}
