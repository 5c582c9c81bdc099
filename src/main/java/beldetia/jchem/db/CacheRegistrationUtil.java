package beldetia.jchem.db;

import beldetia.util.ConnectionHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * Registration of the caches of this JVM in the cache registration table
 * ({@link DatabaseProperties#getCacheRegistrationTableName}): one id per JVM, a registration time,
 * whether it is protected from expiry, and the property table.
 */
class CacheRegistrationUtil {

    /** Name of the system property that makes this JVM's registrations protected ("true"). */
    static final String PERMANENT_PROPERTY = "beldetia.jchem.cache.permanent";

    /** Property-table entry holding the time the registrations were last made valid. */
    static final String VALIDITY_PROPERTY = "cache.validityTimestamp";

    private static final String CACHE_ID = generateRandomID();

    private final ConnectionHandler conh;
    private final JChemObserver observer;

    CacheRegistrationUtil(ConnectionHandler conh, JChemObserver observer) {
        this.conh = conh;
        this.observer = observer;
    }

    /** The cache id of this JVM. */
    static String getCacheID() {
        return CACHE_ID;
    }

    /** A new random id of 32 characters (the width of the log tables' cache_id). */
    static String generateRandomID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Whether this JVM's registrations are protected (system property, default no). */
    static boolean isPermanent() {
        return Boolean.getBoolean(PERMANENT_PROPERTY);
    }

    /** Records when the registrations were last made valid. */
    void updateValidityTimestamp(String timestamp) throws SQLException {
        DatabaseProperties.setProperty(conh, VALIDITY_PROPERTY, timestamp);
    }

    /** Adds the registration row of a cache; with replace an earlier row of the id goes first. */
    void registerCache(String crTable, String cacheID, boolean permanent, String propertyTable,
            String timestamp, boolean replace) throws SQLException {
        if (replace) {
            PreparedStatement del = conh.getConnection().prepareStatement(
                    "DELETE FROM " + crTable + " WHERE cache_id = ?");
            try {
                del.setString(1, cacheID);
                del.executeUpdate();
            } finally {
                del.close();
            }
        }
        PreparedStatement ps = conh.getConnection().prepareStatement("INSERT INTO " + crTable
                + " (cache_id, registration_time, is_protected, property_table) VALUES (?, ?, ?, ?)");
        try {
            ps.setString(1, cacheID);
            ps.setTimestamp(2, Timestamp.valueOf(timestamp));
            ps.setInt(3, permanent ? 1 : 0);
            ps.setString(4, propertyTable);
            ps.executeUpdate();
            CommitableStatement.commit(conh.getConnection());
        } finally {
            ps.close();
        }
        observer.lockStateAfterTableRegistered(crTable, conh);
    }
}
