/*
 * Keeps an in-memory pool of JChemCache objects keyed by string hash keys, holds their total
 * estimated size under a byte budget, and evicts entries, while static helpers maintain cache
 * registration rows and per-table log rows in the database through SQL. setMemSize fixes the
 * budget once. freeMemoryIfNecessary then calls dropOneTableCache repeatedly, and
 * purgeExpiredTables removes sibling caches whose tables are gone or entries idle beyond
 * expirationTime. On the database side, manageRegistration either refreshes or creates a
 * registration, and deleteExpiredCacheRegistrationsAndLogs selects old unprotected registrations,
 * purges their log rows and then deletes them. Each database step is followed by a JChemObserver
 * callback, and the two static timeouts are shared by every caller.
 */
package beldetia.jchem.db;

import beldetia.util.ConnectionHandler;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CachePool implements Serializable {

    private static Logger logger = Logger.getLogger(CachePool.class.getName());
    
    /**
     * Bytes per megabyte; it scales the MB arguments of setMemSize and the 20 MB and 100 MB bounds
     * on the detected free-memory reserve.
     */
    private static final int MEGABYTE_SIZE = 1048576;

    /**
     * Milliseconds per hour; it turns the time since a cache's last search into hours so that it
     * compares directly with expirationTime.
     */
    private static final int HOUR_IN_MS = 3600000;

    /**
     * Hash key to cache. Keys starting with "PT_ID_" carry an identifier, a dot and a table name,
     * and the code splits them at the first dot.
     */
    Hashtable<String, JChemCache> cacheHash = new Hashtable<String, JChemCache>();

    /**
     * Budget in bytes; -1 means not yet set, and setMemSize acts only while this is negative, so
     * the first call wins.
     */
    long maxCacheMemory = -1;

    /**
     * Sentinel for either setMemSize argument, meaning the value is derived from the JVM's memory
     * figures instead of given.
     */
    public static final int DETECT = -1;

    public static final double DEFAULT_EXPIRATION_TIME = 0;

    /**
     * Measured in hours; a value of zero or less turns off time-based removal in
     * purgeExpiredTables.
     */
    private double expirationTime = DEFAULT_EXPIRATION_TIME;

    //in milliseconds
    static long cacheRegistrationTimeout = 1000 * 60 * 60 * 24; 

    //in milliseconds
    static long cacheAdministrationTimeout = 1000 * 60 * 60; 

    /**
     * Sets maxCacheMemory once, from a fixed size or from heap headroom minus a free-memory
     * reserve, and clamps the result at 0. Example: both arguments DETECT, with 612 MB available,
     * gives a 61.2 MB reserve and a budget of 550.8 MB.
     */
    public synchronized void setMemSize(int maxCacheSizeMB, int minFreeMemMB) {
        //WARNING: increasing or decreasing the cache memory after it has been initialized 
        //has no effect
        if (maxCacheMemory >= 0) {
            return;
        }
        // Widened to long before scaling, so a large value such as 4096 MB times 1048576 does not
        // overflow int.
        long maxCacheSize = maxCacheSizeMB;
        long minFreeMem = minFreeMemMB;
        // DETECT stays -1 and is not scaled; any other negative value is clamped to 0.
        if (maxCacheSize != DETECT) {
            if (maxCacheSize < 0) {
                maxCacheSize = 0;
            }
            maxCacheSize *= MEGABYTE_SIZE;
        }
        if (minFreeMem != DETECT) {
            if (minFreeMem < 0) {
                minFreeMem = 0;
            }
            minFreeMem *= MEGABYTE_SIZE;
        }
        // Fixed path: no reserve is requested and a size is given, so that size is used directly,
        // e.g. 200 MB becomes 209715200 bytes.
        if ((minFreeMem == 0) && (maxCacheSize != DETECT)) {
            maxCacheMemory = maxCacheSize;
        } else {
            Runtime rt = Runtime.getRuntime();
            long max = 0;
            // Without maxMemory the budget becomes unlimited, and the method returns before the
            // final clamp.
            try {
                //may cause java.lang.NoSuchMethodError
                max = rt.maxMemory();
            } catch (NoSuchMethodError e) {
                //running on a java version that does not support method maxMemory()
                maxCacheMemory = Long.MAX_VALUE;
                return;
            }
            // Requests a collection before sampling, so that free memory is less inflated by
            // garbage that could be reclaimed.
            System.gc();
            long total = rt.totalMemory();
            long free = rt.freeMemory();
            // Headroom the heap may still grow into, plus the currently free part, e.g. max 1024
            // MB, total 512 MB and free 100 MB give 612 MB.
            long available = max - total + free;
            if (minFreeMem == DETECT) {
                // The reserve is 10% of available memory, clamped to the range 20 to 100 MB: 612
                // MB gives 61.2 MB, while 150 MB gives 15 MB, which is raised to 20 MB.
                minFreeMem = available / 10;
                if (minFreeMem < MEGABYTE_SIZE * 20) {
                    minFreeMem = MEGABYTE_SIZE * 20;
                }
                if (minFreeMem > MEGABYTE_SIZE * 100) {
                    minFreeMem = MEGABYTE_SIZE * 100;
                }
            }
            long toAllocate = available - minFreeMem;
            if (maxCacheSize == DETECT) {
                maxCacheSize = available - minFreeMem;
                if (maxCacheSize < 0) {
                    maxCacheSize = 0;
                }
            }
            // Takes the smaller of what fits after the reserve and the requested size, e.g. 550.8
            // MB against a request of 200 MB yields 200 MB.
            maxCacheMemory = (toAllocate < maxCacheSize) ? toAllocate : maxCacheSize;
        }
        // toAllocate is negative when available memory is below the reserve; clamping to 0 makes
        // every idle cache eligible for eviction.
        if (maxCacheMemory < 0) {
            maxCacheMemory = 0;
        }
    }

    /**
     * Returns null when no cache is stored under the key.
     */
    public synchronized JChemCache getCache(String hashKey) {
        return cacheHash.get(hashKey);
    }

    public synchronized void clear() {
        cacheHash.clear();
    }

    /**
     * Sums getSize over the caches currently in the map; an empty pool yields 0.
     */
    public long getTotalCacheSize() {
        long result = 0;
        for (Enumeration<JChemCache> e = cacheHash.elements(); e.hasMoreElements();) {
            result += e.nextElement().getSize();
        }
        return result;
    }

    /**
     * Replaces any cache already stored under the same key.
     */
    public synchronized void put(String structureTableHashKey, JChemCache cache) {
        cacheHash.put(structureTableHashKey, cache);
    }

    /**
     * Removes the idle cache with the oldest last search, skipping the one under hashKey. Returns
     * false when no cache qualifies, either because none is left or because all of them have
     * searchers.
     */
    public synchronized boolean dropOneTableCache(String hashKey) {
        Enumeration<String> e = cacheHash.keys();

        // The cache is not dropped if its hashKey is hashKey.

        if (hashKey == null) {
            // Lets equals run against a null argument.
            hashKey = "";
        }

        // The strict less-than keeps the first cache met among equal timestamps. Example: idle
        // caches with lastSearch 100 and 50 lead to the one with 50 being dropped.
        long oldestSearch = Long.MAX_VALUE;
        String cacheToRemove = null;
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            if (key.equals(hashKey)) { //hashKey usually belongs to the cache 'sCache'
                continue;
            }
            JChemCache cache = cacheHash.get(key);
            int searcherCount = 0; //synchronize on cache.searchers if you want accurate searcherCount

            synchronized(cache.getSearchers()) {
                searcherCount = cache.getSearchers().size();
            }

            // A cache with any registered searcher is never chosen, whatever its age.
            if ((searcherCount == 0) && (cache.getLastSearch() < oldestSearch)) {
                oldestSearch = cache.getLastSearch();
                cacheToRemove = key;
            }
        }

        if (cacheToRemove != null) {
            // logging
            String tableNameToDrop = cacheToRemove;
            // Logs only the table part, e.g. "PT_ID_7.MOLS" becomes "MOLS".
            if (tableNameToDrop.startsWith("PT_ID_")) {
                tableNameToDrop = tableNameToDrop.substring(tableNameToDrop.indexOf(".") + 1);
            }
            logger.log(Level.FINER, "Table " + tableNameToDrop + " is dropped in dropOneTableCache()");
            System.err.println("WARNING: Due to lack of memory the following table had to be dropped from the cache: " +
                    tableNameToDrop);

            // Removal happens after the scan, so the key enumeration is not changed while it runs.
            cacheHash.remove(cacheToRemove);
            return true;
        }
        return false;
    }

    /**
     * First drops caches that share hashKey's property table identifier but whose table is no
     * longer in existingTables, then, if expirationTime is positive, drops every idle cache whose
     * last search is older than that many hours. hashKey's own cache is always kept, and
     * tableToExclude is only logged.
     */
    public synchronized void purgeExpiredTables(String tableToExclude, String hashKey, List<String> existingTables) {

        StringBuffer logMsg = null;

        boolean finerLogEnabled = logger.isLoggable(Level.FINER);
        boolean finestLogEnabled = logger.isLoggable(Level.FINEST);
        
        // hashKey must be non-null, and a key with this prefix must contain a dot, or substring(0,
        // -1) throws.
        if (hashKey.startsWith("PT_ID_")) {
            // The identifier is everything before the first dot, e.g. "PT_ID_7" from
            // "PT_ID_7.MOLS".
            String ptid = hashKey.substring(0, hashKey.indexOf("."));
            if (tableToExclude == null) {
                tableToExclude = "";
            }

            if (finerLogEnabled) {
                logger.log(Level.FINER, "Purging expired tables");
            }
            if (finestLogEnabled) {
                logMsg = new StringBuffer("\n Property table ID: " + ptid + "\n");
                logMsg.append(" Table to exclude: " + tableToExclude + "\n");
                logMsg.append(" Hash key: " + hashKey + "\n");

                logMsg.append(" Existing tables\n");
                Iterator<String> exists = existingTables.iterator();
                while (exists.hasNext()) {
                    String key = exists.next();
                    logMsg.append("** " + key + "\n");
                }
                logMsg.append("\n");
                logMsg.append(" Table(s) found\n");
                logger.log(Level.FINEST, logMsg.toString());
            }
            
            // Keys are collected first and removed afterwards, so the map is not changed during
            // its own enumeration.
            Vector<String> cachesToDelete = new Vector<String>();
            Enumeration<String> k = cacheHash.keys();
            logMsg = new StringBuffer(" Table(s) found\n");
            while (k.hasMoreElements()) {
                String key = k.nextElement();
                //caches containing ptid, other than the current one, whose table no longer exists are dropped
                if (key.startsWith(ptid + ".")) {
                    String tableName = key;
                    if (tableName.startsWith("PT_ID_")) {
                        tableName = tableName.substring(tableName.indexOf(".") + 1);
                    }
                    if (finestLogEnabled) {
                        logMsg.append("** Hash key: " + key + "\n");
                        logMsg.append("**** Tablename: " + tableName + "\n");
                    }
                    // Table names are compared as exact strings against existingTables, so a
                    // difference in case counts as absent.
                    if (!key.equals(hashKey) && !(existingTables.contains(tableName))) {
                       cachesToDelete.add(key);
                    }
                }
            }
            if (finestLogEnabled) {
                logger.log(Level.FINEST, logMsg.toString());
            }

            if (finerLogEnabled) {
                logMsg = new StringBuffer(" Table(s) deleted from cachepool:\n");
            }
            Enumeration<String> d = cachesToDelete.elements();
            while(d.hasMoreElements()) {
                String table = d.nextElement();
                cacheHash.remove(table);
                if (finerLogEnabled) {
                    logMsg.append("** " + table + "\n");
                }
            }
            if (finerLogEnabled) {
                logMsg.append("\n");
                logger.log(Level.FINER, logMsg.toString());
            }

        } else {
            if (finerLogEnabled) {
                logger.log(Level.FINER, " No appropriate property table identifier exists!\n\n");
            }
        }

        //If there is no structure table expiration (expirationTime is zero),
        //there is nothing to delete
        if (expirationTime <= 0) {
            return;
        }

        if (finerLogEnabled) {
            logMsg = new StringBuffer(" Cashes removed due to expiration:\n");
        }

        Enumeration<String> e = cacheHash.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            if (key.equals(hashKey)) { //hashKey usually belongs to the cache 'sCache'
                continue;
            }
            JChemCache cache = cacheHash.get(key);
            // Example: a last search 9000000 ms ago gives 2.5 hours, so with expirationTime 2 the
            // cache is removed if it is idle.
            double elapsedHours = System.currentTimeMillis() - cache.getLastSearch();
            elapsedHours /= HOUR_IN_MS;


            int searcherCount = 0; //synchronize on cache.searchers if you want accurate searcherCount
            synchronized(cache.getSearchers()) {
                searcherCount = cache.getSearchers().size();
            }    
                if ((elapsedHours > expirationTime) && (searcherCount == 0)) {
                    cacheHash.remove(key);
                    if (finerLogEnabled) {
                        logMsg.append("** " + key + "\n");
                    }
                }
        }
        if (finerLogEnabled) {
            logMsg.append("\n");
            logger.log(Level.FINER, logMsg.toString());
        }
    }

    /**
     * The value is in hours, and it takes effect at the next purgeExpiredTables call.
     */
    public synchronized void setExpirationTime(double expirationTime) {
        this.expirationTime = expirationTime;
    }

    
    /**
     * Returns a snapshot of key to estimated size. Keys are sorted only to order the log lines,
     * because the returned Hashtable keeps no order.
     */
    public synchronized Hashtable<String, Long> getCachedTables(boolean performLog) {
        Hashtable<String, Long> result = new Hashtable<String, Long>();
        ArrayList<String> keys = new ArrayList<String>();
        Enumeration<String> e = cacheHash.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            keys.add(key);
        }
        Collections.sort(keys);
        String key;
        JChemCache cache;
        long memSize;
        int size = keys.size();
        boolean finestLogEnabled = logger.isLoggable(Level.FINEST) && performLog;
        if (finestLogEnabled) {
            logger.log(Level.FINEST, "\nLoaded caches:");
        }
        for (int x = 0; x < size; x++) {
            key = keys.get(x);
            cache = cacheHash.get(key);
            memSize = cache.getSize();
            result.put(key, new Long(memSize));
            if (finestLogEnabled) {
                logger.log(Level.FINEST, "** Hash key: " + key + ", estimated size: " + memSize);
            }
        }
        return result;
    }

    /**
     * Evicts caches until the total estimated size is within maxCacheMemory, returning false if it
     * cannot get there. While maxCacheMemory is still -1, every non-negative total exceeds it.
     */
    boolean freeMemoryIfNecessary(JChemCache sCache) {
        long totalSize = getTotalCacheSize();
        while (totalSize > maxCacheMemory) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "\nTrying to drop a structure cache " +
                        " due to lack of sufficient memory!\nCurrent cache estimated size: " + sCache.getSize() +
                        "\nTotal estimated size:" + totalSize +
                        "\nMax. size:" + maxCacheMemory);
            }
            // sCache's own key is excluded from eviction; false means every other cache is busy or
            // gone and the total stays above budget.
            if (!dropOneTableCache(sCache.cacheHashKey)) {
                return false;
            }
            if (logger.isLoggable(Level.FINEST)) {
                getCachedTables(true);
                }
            // The total is recomputed after each drop, and the loop ends once it is at or below
            // the budget.
            totalSize = getTotalCacheSize();
        }
        return true;
    }
    

    
    /**
     * Shared by all callers; the value is in milliseconds and sets the registration age cutoff
     * used by deleteExpiredCacheRegistrationsAndLogs.
     */
    static void setCacheRegistrationTimeout(long value) {
        cacheRegistrationTimeout = value;
    }

    /**
     * Shared by all callers; the value is in milliseconds.
     */
    static void setCacheAdministrationTimeout(long value) {
        cacheAdministrationTimeout = value;
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // A null input returns null, which the callers' string concatenation renders as the text
        // null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Refreshes the timestamp of an existing temporary registration, leaves a permanent one
     * unchanged, and creates the registration when none exists.
     */
    static void manageRegistration(String cacheID, boolean permanent,
            long registrationTime, ConnectionHandler conh,
            JChemObserver observer) throws SQLException {
        if (isRegistered(cacheID, conh, observer)) {
            if (!permanent) {
                updateCacheRegistration(cacheID, registrationTime, conh, observer);
            }
        } else {
            tryRegistration(cacheID, permanent, registrationTime, conh, observer);
        }
    }

    /**
     * Reports whether any row in the registration table has this cache_id. The observer is called
     * only after the query succeeds and the statement is closed; an exception skips that call.
     */
    private static boolean isRegistered(String cacheID, ConnectionHandler conh,
            JChemObserver observer) throws SQLException {
        boolean ret = false;
        String crTable = DatabaseProperties.getCacheRegistrationTableName(conh);
        String sql = "SELECT cache_id FROM "
                + crTable
                + " WHERE "
                + "cache_id"
                + "='" + escapeSqlLiteral(cacheID) + "'";
        
        if (JChemCache.logger.isLoggable(Level.FINER)) {
            JChemCache.logger.log(Level.FINER, "\nSQL for deciding whether cache is registered:\n  " + sql);
        }
        
        CommitableStatement stmt = CommitableStatement.create(conh);
        try {
            ResultSet rs = stmt.executeQuery(sql);
            try {
                if (rs.next()) {
                    ret = true;
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        observer.lockStateAfterTableRegistered(crTable, conh);
        return ret;
    }

    /**
     * For each structure table, deletes the rows of its log table that have any of the expired
     * cache ids, reusing one prepared DELETE per table. An SQLException during execution is logged
     * and reported to the observer but not rethrown, and purging moves on to the next table.
     */
    static void removeLogsForExpiredCaches(
            ConnectionHandler conh, ArrayList<String> expiredCacheIds, List<String> tableNames,
            JChemObserver observer)
            throws SQLException {

        String logTableToPurge;

        boolean finerLogEnabled = JChemCache.logger.isLoggable(Level.FINER);
        boolean finestLogEnabled = JChemCache.logger.isLoggable(Level.FINEST);

        for (int i = 0; i < tableNames.size(); i++) {
            String tableName = tableNames.get(i);
            // Each structure table maps to its own log table.
            logTableToPurge = TableInfo.getLogTableName(tableName);

            String sql_deletelog = "DELETE FROM " + logTableToPurge
                + " WHERE " + "cache_id" + "=?";

            if (finerLogEnabled) {
                JChemCache.logger.log(Level.FINER,
                    "\nSQL for purging expired log records from table "
                    + logTableToPurge + "\n  " + sql_deletelog);
            }

            CommitablePreparedStatement pstmt = 
                CommitablePreparedStatement.create(conh, sql_deletelog);
            try {
                for (int j = 0; j < expiredCacheIds.size(); j++) {
                    String cacheID = expiredCacheIds.get(j);
                    if (finestLogEnabled) {
                        JChemCache.logger.log(Level.FINEST, "** Cache ID: " + cacheID);
                    }
                    // The single parameter is rebound for each id before execution.
                    pstmt.setString(1, cacheID);

                    // the first failure stops purging this log table
                    try {
                        pstmt.execute();
                        observer.lockStateAfterLogTablePurge(logTableToPurge, conh);
                    } catch (SQLException e) {
                        if (finerLogEnabled) {
                            JChemCache.logger.log(Level.FINER,
                                "Could not purge or commit deletion of expired "
                                + "cache-records from table " + logTableToPurge + ".", e);
                        }
                        observer.lockStateAfterLogTablePurgeException(logTableToPurge, conh);
                        pstmt.close();
                        break;
                    }
                }
            } finally {
                pstmt.close();
            }
        }
    }
    
    /**
     * Purges the log tables of the structure tables listed by DatabaseProperties for the given
     * index-table flag.
     */
    static void removeLogsForExpiredCaches(ConnectionHandler conh, ArrayList<String> expiredCacheIds, boolean indexTable,
            JChemObserver observer)
            throws SQLException {
        DatabaseProperties dbProps = new DatabaseProperties(conh, indexTable);
        removeLogsForExpiredCaches(conh, expiredCacheIds, dbProps.getStructureTableNames(), observer);
    }

    /**
     * Deletes registrations older than cacheRegistrationTimeout that are unprotected and not
     * excludedCacheID, purging their log rows first. If none match, nothing is changed.
     */
    static void deleteExpiredCacheRegistrationsAndLogs(String excludedCacheID,
            ConnectionHandler conh, JChemObserver observer) throws SQLException {

        boolean finerLogEnabled = JChemCache.logger.isLoggable(Level.FINER);

        conh.getConnection();

        // Cutoff timestamp, e.g. with the default timeout, registrations written more than 24
        // hours ago.
        String timestampInPast = new Timestamp(
            System.currentTimeMillis() - cacheRegistrationTimeout).toString();
        String crTable = DatabaseProperties.getCacheRegistrationTableName(conh);

        // The same WHERE clause serves both the SELECT and the later DELETE, so both target the
        // same condition.
        String sql_postfix = " FROM "
            + crTable
            + " WHERE ("
            + "registration_time"
            + "<'" + timestampInPast + "'" + ")"
            + " AND ("
            + "is_protected" + "=0)"
            + " AND "
            + "cache_id" + "<>'" + escapeSqlLiteral(excludedCacheID) + "'";

        // GROUP BY returns each cache id once, even if it has several registration rows.
        String sql_retrive = "SELECT " + "cache_id"
            + sql_postfix
            + " GROUP BY "
            + "cache_id";

        if (finerLogEnabled) {
            JChemCache.logger.log(Level.FINER,
                "\nSQL for selecting temporary caches when deleting "
                + "expired cache registrations:\n  " + sql_retrive);
        }
        ArrayList<String> temp_caches = new ArrayList<String>();
        CommitableStatement stmt = CommitableStatement.create(conh);
        try {
            ResultSet rs = stmt.executeQuery(sql_retrive);
            try {
                while (rs.next()) {
                    temp_caches.add(rs.getString(1));
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }

        if (temp_caches.size() > 0) {
            // Log rows are purged for both index and non-index structure tables before the
            // registrations that name them are deleted.
            removeLogsForExpiredCaches(conh, temp_caches, true, observer);
            removeLogsForExpiredCaches(conh, temp_caches, false, observer);
            
            String sql_delete = "DELETE " + sql_postfix;
            
            if (finerLogEnabled) {
                JChemCache.logger.log(Level.FINER, "\nSQL for removing cache registrations:\n  " + sql_delete);
            }
            
            CommitableStatement stmtForDelete = CommitableStatement.create(conh);
            try {
                stmtForDelete.executeUpdate(sql_delete);
                observer.lockStateAfterCRTableDeleteMarked(
                    crTable, conh);
            } finally {
                stmtForDelete.close();
            }
        }
    }

    /**
     * Sets registration_time to the given epoch-millisecond value, formatted as a JDBC timestamp
     * string, for the one cache id, then notifies the observer.
     */
    static void updateCacheRegistration(String cacheID, long registrationTime, 
        ConnectionHandler conh, JChemObserver observer) throws SQLException {

        String timestamp = new Timestamp(registrationTime).toString();
        String crTable = DatabaseProperties.getCacheRegistrationTableName(conh);
        
        String sql = "UPDATE "
                + crTable
                + " SET "
                + "registration_time"
                + "='" + timestamp + "'"
                + " WHERE "
                + "cache_id"
                + "='" + escapeSqlLiteral(cacheID) + "'";

        if (JChemCache.logger.isLoggable(Level.FINER)) {
            JChemCache.logger.log(Level.FINER, "\nSQL for updating registration:\n  " + sql);
        }
        
        CommitableStatement stmt = CommitableStatement.create(conh);
        try {
            stmt.executeUpdate(sql);
            observer.lockStateAfterCRTableDeleteMarked(crTable, conh);
        } finally {
            stmt.close();
        }
    }

    /**
     * Deletes log rows whose cache_id equals markID. Paired with markLogRecords, it removes the
     * rows that call relabelled.
     */
    static void deleteMarkedLogRecords(
        String logTableName, String markID, ConnectionHandler conh, 
        JChemObserver observer) throws SQLException {
        
        CommitableStatement stmt = CommitableStatement.create(conh);
        String sql = "DELETE FROM " + logTableName
            + " WHERE " + "cache_id" + "="
            + "'" + escapeSqlLiteral(markID) + "'";
        if (JChemCache.logger.isLoggable(Level.FINER)) {
            JChemCache.logger.log(Level.FINER,
                "\nSQL for deleting marked log records:\n  " + sql);
        }
        try {
            stmt.executeUpdate(sql);
            observer.lockStateAfterCRTableDeleteMarked(logTableName, conh);
        } finally {
            stmt.close();
        }
    }

    /**
     * Relabels the log rows of cacheID to markID, so that a later deleteMarkedLogRecords with the
     * same markID removes exactly those rows.
     */
    static void markLogRecords(String cacheID, String logTableName,
        String markID, ConnectionHandler conh, JChemObserver observer) throws SQLException {

        CommitableStatement stmt = CommitableStatement.create(conh);
        String sql = "UPDATE "
                + logTableName
                + " SET "
                + "cache_id"
                + "='" + escapeSqlLiteral(markID) + "'"
                + " WHERE "
                + "cache_id"
                + "='" + escapeSqlLiteral(cacheID) + "'";
        if (JChemCache.logger.isLoggable(Level.FINER)) {
            JChemCache.logger.log(Level.FINER, "\nSQL for marking log records:\n  " + sql);
        }
        try {
            stmt.executeUpdate(sql);
            observer.lockStateAfterCRTableMark(logTableName, conh);
        } finally {
            stmt.close();
        }
    }

    /**
     * Creates a registration through CacheRegistrationUtil, using the connection's property table
     * and the registration time formatted as a timestamp string.
     */
    private static void tryRegistration(String cacheID, boolean permanent,
            long registrationTime, ConnectionHandler conh,
            JChemObserver observer) throws SQLException {

        String cacheRegisterTableName = DatabaseProperties.getCacheRegistrationTableName(conh);
        String propertyTableName = conh.getPropertyTable();
        CacheRegistrationUtil cru = new CacheRegistrationUtil(conh, observer);
        cru.registerCache(cacheRegisterTableName, cacheID, permanent,
                propertyTableName, new Timestamp(registrationTime).toString(), false);
    }
}
