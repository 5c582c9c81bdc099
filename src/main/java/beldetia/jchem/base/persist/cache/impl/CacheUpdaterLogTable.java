/*
 * Keeps one cache in step with a structure table by reading change rows from the table's log
 * table. A round runs markChanges, then getChanges, then deleteMarkedChanges. Marking moves this
 * cache's rows to a fresh marker, so rows written in the meantime stay for the next round.
 * getChanges turns the marked rows into a CacheChanges, and the delete removes only those rows.
 * Static helpers create, drop and inspect the log table, finding its cache_id column through JDBC
 * metadata.
 */
package beldetia.jchem.base.persist.cache.impl;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureRecordRetriever;
import beldetia.jchem.base.persist.cache.CacheChanges;
import beldetia.jchem.base.persist.cache.CacheUpdater;
import beldetia.jchem.base.persist.impl.sql.SqlStructureRecordRetriever;
import beldetia.jchem.base.persist.impl.sql.search.ObserverInsteadOfTestableCodeAntipattern;
import beldetia.jchem.db.DatabaseOptions;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.db.cache.PrivateCacheRegistrationUtil;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;

/**
 * Keeps a cache up to date through the table's log table (&lt;table&gt;_UL): each change of the
 * table is a row "Insert:&lt;ids separated by ;&gt;", "Update:&lt;id&gt;", "Deleted:&lt;id&gt;"
 * ("Updates": all changed, "Inserts"/"Deletes": compare the ids) for each registered cache id.
 * The cache is valid while no row holds its id; the rows are marked with a new id, read, and
 * deleted once the cache has taken them. The cache id is registered when the updater is made.
 */
public class CacheUpdaterLogTable implements CacheUpdater {

    /**
     * The id under which the log table holds this cache's pending rows; it is registered with the
     * database in the constructor.
     */
    private final String cacheID;
    private final String tableName;
    private final String indexedTableName;
    /**
     * Both isAllDataStoredInCache and isCachePreferred return this flag.
     */
    private final boolean storeAllDataInCache;
    /**
     * Null until markChanges; getChanges and deleteMarkedChanges bind it as the cache_id they look
     * for, so they must run after markChanges.
     */
    private String marker;

    public CacheUpdaterLogTable(ConnectionHandler ch, String cacheID, String tableName, String indexedTableName,
            ObserverInsteadOfTestableCodeAntipattern observer, boolean storeAllDataInCache)
            throws PersistenceException {
        this.cacheID = cacheID;
        this.tableName = tableName;
        this.indexedTableName = indexedTableName;
        this.storeAllDataInCache = storeAllDataInCache;
        try {
            // An SQLException from the registration is rethrown as PersistenceException, so
            // construction fails.
            PrivateCacheRegistrationUtil.register(ch, cacheID);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    public static String getHelperTableName(String tableName) {
        return TableInfo.getLogTableName(tableName);
    }

    /** The sequence of the log table's update ids. */
    public static String getHelperSeqName(String tableName) {
        return getHelperTableName(tableName) + "_SEQ";
    }

    @Override
    public boolean isValid(ConnectionHandler ch) throws PersistenceException {
        try {
            PreparedStatement ps = ch.getConnection().prepareStatement(
                    "SELECT cache_id FROM " + getHelperTableName(tableName) + " WHERE cache_id = ?");
            try {
                ps.setString(1, cacheID);
                // Valid exactly when no row still carries cacheID. Rows already moved to the
                // marker do not count, so the cache is valid right after markChanges until the
                // table changes again.
                return !ps.executeQuery().next();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /** Marks this cache's rows with a new id (read by getChanges, deleted by deleteMarkedChanges). */
    @Override
    public void markChanges(ConnectionHandler ch) throws PersistenceException {
        // A random UUID without its four hyphens is 32 hex characters, which fits the VARCHAR(32)
        // cache_id column; isHelperTableColumnSizeInvalid checks for that same width.
        marker = UUID.randomUUID().toString().replace("-", "");
        // The rows are re-tagged instead of read in place, so rows logged after this statement
        // keep cacheID and are left for the next round.
        update(ch, "UPDATE " + getHelperTableName(tableName) + " SET cache_id = ? WHERE cache_id = ?",
                marker, cacheID);
    }

    @Override
    public CacheChanges getChanges(ConnectionHandler ch) throws PersistenceException {
        IntVector updates = new IntVector();
        IntVector inserts = new IntVector();
        IntVector deletes = new IntVector();
        boolean loadAll = false;
        boolean compareIds = false;
        try {
            PreparedStatement ps = ch.getConnection().prepareStatement(
                    "SELECT update_info FROM " + getHelperTableName(tableName) + " WHERE cache_id = ?");
            try {
                ps.setString(1, marker);
                ResultSet rs = ps.executeQuery();
                // Each row adds to one outcome, and rows of any other form are skipped. A
                // non-numeric id makes Integer.parseInt throw NumberFormatException, which is not
                // wrapped.
                while (rs.next()) {
                    String change = rs.getString(1);
                    // A null or "Updates" row asks for a reload of everything.
                    if (change == null || change.equals("Updates")) {
                        loadAll = true;
                    } else if (change.startsWith("Update:")) {
                        // For "Update:17", the text after the seven-character prefix, 17, goes to
                        // updates.
                        updates.add(Integer.parseInt(change.substring(7)));
                    } else if (change.startsWith("Insert:")) {
                        // "Insert:3;4;5" splits into 3, 4 and 5, and all three are added to
                        // inserts.
                        for (String id : change.substring(7).split(";")) {
                            inserts.add(Integer.parseInt(id));
                        }
                    } else if (change.startsWith("Deleted:")) {
                        // The prefix "Deleted:" is eight characters, so "Deleted:9" yields 9.
                        deletes.add(Integer.parseInt(change.substring(8)));
                    } else if (change.equals("Inserts") || change.equals("Deletes")) {
                        // These rows carry no ids, so the cache must compare its own id list with
                        // the table's.
                        compareIds = true;
                    }
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
        return new CacheChanges(updates, inserts, deletes, loadAll, compareIds);
    }

    @Override
    public void deleteMarkedChanges(ConnectionHandler ch) throws PersistenceException {
        // Removes only the rows under the current marker, so changes logged after markChanges
        // survive.
        update(ch, "DELETE FROM " + getHelperTableName(tableName) + " WHERE cache_id = ?", marker);
    }

    @Override
    public StructureRecordRetriever getStructureRecordRetriever(ConnectionHandler ch) {
        // Uses the three-argument retriever when an indexed table name was given and the
        // two-argument one when it is null.
        return indexedTableName == null ? new SqlStructureRecordRetriever(ch, tableName)
                : new SqlStructureRecordRetriever(ch, tableName, indexedTableName);
    }

    /** A full reload when more than a tenth of the items are invalid. */
    @Override
    public boolean isFullReloadNeeded(int invalidItemCount, int itemCount) {
        // The test is strictly more than a tenth. With 100 items, 10 invalid gives 100 > 100,
        // which is false, and 11 gives 110 > 100, which is true. With no items, any invalid item
        // triggers a reload.
        return 10 * invalidItemCount > itemCount;
    }

    @Override
    public boolean isDataStoredInDB() {
        return true;
    }

    @Override
    public boolean isAllDataStoredInCache() {
        return storeAllDataInCache;
    }

    @Override
    public boolean isCachePreferred() {
        return storeAllDataInCache;
    }

    @Override
    public boolean isDbUsedForUpdate() {
        return true;
    }

    @Override
    public void removeLogsForExpiredCacheids(ConnectionHandler ch, List<String> expiredCacheIds)
            throws PersistenceException {
        // Issues one DELETE per expired id; an empty list issues no statement.
        for (String id : expiredCacheIds) {
            update(ch, "DELETE FROM " + getHelperTableName(tableName) + " WHERE cache_id = ?", id);
        }
    }

    /**
     * Binds each parameter as a string at its 1-based index, runs the statement as an update and
     * closes it even on failure; an SQLException becomes PersistenceException.
     */
    private static void update(ConnectionHandler ch, String sql, String... params) throws PersistenceException {
        try {
            PreparedStatement ps = ch.getConnection().prepareStatement(sql);
            try {
                for (int i = 0; i < params.length; i++) {
                    ps.setString(i + 1, params[i]);
                }
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Used for DDL that takes no parameters; the statement is closed in every case and an
     * SQLException is wrapped.
     */
    private static void execute(Connection con, String sql) throws PersistenceException {
        try {
            Statement st = con.createStatement();
            try {
                st.executeUpdate(sql);
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /** Creates the log table of the table. */
    public static void createTableScript(Connection con, DatabaseOptions dbOptions, String tableName,
            int myISAMTableType) throws PersistenceException {
        // update_id is the key, update_info holds the change text that getChanges parses, and
        // cache_id is 32 wide so it can hold a marker.
        execute(con, "CREATE TABLE " + getHelperTableName(tableName)
                + " (update_id INTEGER NOT NULL PRIMARY KEY, update_info VARCHAR(120) NOT NULL,"
                + " cache_id VARCHAR(32) NOT NULL)");
    }

    /** Drops the log table (if it exists) and creates it again. */
    public static void reCreateTableScript(ConnectionHandler ch, DatabaseOptions dbOptions, String tableName,
            int myISAMTableType) throws PersistenceException {
        // The drop runs only when a cache_id column is found, so a missing log table does not make
        // DROP TABLE fail before the create.
        if (!isCacheStructureInvalid(ch, tableName)) {
            dropTableScript(ch, ch.getConnection(), tableName);
        }
        createTableScript(ch.getConnection(), dbOptions, tableName, myISAMTableType);
    }

    public static void dropTableScript(ConnectionHandler ch, Connection con, String tableName)
            throws PersistenceException {
        execute(con, "DROP TABLE " + getHelperTableName(tableName));
    }

    /** Whether the log table is missing. */
    public static boolean isCacheStructureInvalid(ConnectionHandler ch, String tableName)
            throws PersistenceException {
        // True when no cache_id column is found, which covers a missing table as well as a table
        // without that column.
        return cacheIdColumnSize(ch, tableName) < 0;
    }

    /** Whether the log table's cache_id column is narrower than a cache id (32). */
    public static boolean isHelperTableColumnSizeInvalid(ConnectionHandler ch, String tableName)
            throws PersistenceException {
        int size = cacheIdColumnSize(ch, tableName);
        // A missing table (-1) is not reported here. A size of 20, for example, is too narrow for
        // a 32-character marker and returns true.
        return size >= 0 && size < 32;
    }

    /** Makes the log table anew in its current form (its rows are lost). */
    public static void modifyHelperTable(ConnectionHandler ch, String tableName) throws PersistenceException {
        // Calls reCreateTableScript with null options and table type 0, so an existing log table
        // is dropped first.
        reCreateTableScript(ch, null, tableName, 0);
    }

    /** The width of the log table's cache_id column, -1 without the table. */
    private static int cacheIdColumnSize(ConnectionHandler ch, String tableName) throws PersistenceException {
        String name = getHelperTableName(tableName);
        try {
            Connection con = ch.getConnection();
            DatabaseMetaData md = con.getMetaData();
            // Tries the name as given, then in upper case, then in lower case, since databases
            // store unquoted identifiers in differing case.
            for (String n : new String[] {name, name.toUpperCase(), name.toLowerCase()}) {
                ResultSet rs = md.getColumns(con.getCatalog(), null, n, "%");
                try {
                    while (rs.next()) {
                        if (rs.getString("COLUMN_NAME").equalsIgnoreCase("cache_id")) {
                            // Returns the size of the first cache_id column found, in whichever
                            // spelling matches first.
                            return rs.getInt("COLUMN_SIZE");
                        }
                    }
                } finally {
                    rs.close();
                }
            }
            return -1;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }
}
