package beldetia.jchem.db.cache;

import beldetia.jchem.db.DatabaseProperties;
import beldetia.util.ConnectionHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * The cache id of this JVM's caches of the cache package, and their registration in the cache
 * registration table (the changes of a table are logged for each registered id).
 */
public final class PrivateCacheRegistrationUtil {

    private static final String CACHE_ID = UUID.randomUUID().toString().replace("-", "");

    private PrivateCacheRegistrationUtil() {
    }

    public static String getCacheID() {
        return CACHE_ID;
    }

    /** Registers the cache id (unprotected, now) unless it is registered. */
    public static void register(ConnectionHandler conh, String cacheID) throws SQLException {
        String table = DatabaseProperties.getCacheRegistrationTableName(conh);
        PreparedStatement q = conh.getConnection().prepareStatement(
                "SELECT cache_id FROM " + table + " WHERE cache_id = ?");
        try {
            q.setString(1, cacheID);
            if (q.executeQuery().next()) {
                return;
            }
        } finally {
            q.close();
        }
        PreparedStatement ps = conh.getConnection().prepareStatement("INSERT INTO " + table
                + " (cache_id, registration_time, is_protected, property_table) VALUES (?, ?, 0, ?)");
        try {
            ps.setString(1, cacheID);
            ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            ps.setString(3, conh.getPropertyTable());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
