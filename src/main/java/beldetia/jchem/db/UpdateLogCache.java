package beldetia.jchem.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This class caches the last some row changes based on the JChem Base
 * history tables.
 *
 */
public class UpdateLogCache {
    
    /**
     * The size of the circular update log cache.
     */
    private static final int UPDATE_LOG_CACHE_SIZE = 10000;
    
    /**
     * Text stored in JCHEMBASE_HISTORY.CL_OPERATION when a row is updated.
     */
    public static final String LOG_TEXT_UPDATE = "Update:";
    /**
     * Text stored in JCHEMBASE_HISTORY.CL_OPERATION when multiple rows are
     * updated.
     */
    public static final String LOG_TEXT_UPDATES = "Updates";
    /**
     * Text stored in JCHEMBASE_HISTORY.CL_OPERATION when a row is deleted.
     */
    public static final String LOG_TEXT_DELETE = "Deleted:";
    /**
     * Text stored in JCHEMBASE_HISTORY.CL_OPERATION when multiple rows are
     * deleted.
     */
    public static final String LOG_TEXT_DELETES = "Deletes";
    /**
     * Text stored in JCHEMBASE_HISTORY.CL_OPERATION when a row is inserted.
     */
    public static final String LOG_TEXT_INSERT = "Insert:";
    /**
     * Text stored in JCHEMBASE_HISTORY.CL_OPERATION when multiple rows are
     * inserted.
     */
    public static final String LOG_TEXT_INSERTS = "Inserts";
    
    /**
     * Row change cached type for update.
     */
    public static final byte CACHE_TYPE_UPDATE = 0;
    /**
     * Row change cached type for multiple updates.
     */
    public static final byte CACHE_TYPE_UPDATES = 1;
    /**
     * Row change cached type for delete.
     */
    public static final byte CACHE_TYPE_DELETE = 2;
    /**
     * Row change cached type for multiple deletes.
     */
    public static final byte CACHE_TYPE_DELETES = 3;
    /**
     * Row change cached type for insert.
     */
    public static final byte CACHE_TYPE_INSERT = 4;
    /**
     * Row change cached type for multiple inserts.
     */
    public static final byte CACHE_TYPE_INSERTS = 5;
    
    /**
     * Circular buffer: cacheIndex is the next slot to write, and cachedUpdates is the number of
     * filled slots, at most UPDATE_LOG_CACHE_SIZE.
     */
    private byte[] updateTypeCache = new byte[UPDATE_LOG_CACHE_SIZE];
    private int[] updateIDCache = new int[UPDATE_LOG_CACHE_SIZE];
    private int cacheIndex = 0;
    private int cachedUpdates = 0;

    /**
     * Stores update info in the cache.
     * @param type cache type for update
     * @param id structure id of updated row
     */
    public void storeUpdate(byte type, int id) {
        updateTypeCache[cacheIndex] = type;
        updateIDCache[cacheIndex] = id;
        
        // After 10000 entries the oldest one is overwritten, because the index after slot 9999
        // wraps to 0.
        cacheIndex = (cacheIndex + 1) % UPDATE_LOG_CACHE_SIZE;
        if (cachedUpdates < UPDATE_LOG_CACHE_SIZE) {
            cachedUpdates++;
        }
    }
    
    /**
     * Writes update info stored in cache into JCHEMBASE_HISTORY table.
     * @param caches cache names
     * @param pstmt prepared statement for writing cached update info into
     * JCHEMBASE_HISTORY table
     * @throws SQLException if SQL exception occurs
     */
    public void logsForNewCaches(ArrayList caches, PreparedStatement pstmt)
                                 throws SQLException {
        // Walks slots 0 to cachedUpdates - 1. After wrap-around that covers every slot, in storage
        // order rather than insertion order.
        for (int i = 0; i < cachedUpdates; i++) {
            // supportDelete is false here, so delete entries produce null and are not written.
            String updateInfo = createLogInfo(updateTypeCache[i],
                                              updateIDCache[i], false);
            if (updateInfo != null) {
                pstmt.setString(1, updateInfo);
                // Each entry is written once per cache name: parameter 1 is the log text and
                // parameter 2 is the cache name.
                for (int j = 0; j < caches.size(); j++) {
                    pstmt.setString(2, (String) caches.get(j));
                    pstmt.execute();
                }
            }
        }
    }
    
    /**
     * Creates update info to be stored in
     * JCHEMBASE_HISTORY.CL_OPERATION field.
     * @param updateCode update type that can be one of the CACHE_TYPE_xxx
     * values
     * @param cdID structure ID
     * @param supportDelete true if database contains JCHEMBASE_HISTORY.CL_OPERATION field
     * deleted with value.
     * @return update info to be stored in JCHEMBASE_HISTORY.CL_OPERATION field
     */
    public static String createLogInfo(byte updateCode, int cdID,
                                  boolean supportDelete) {
     String ret = null;
     // For example, CACHE_TYPE_UPDATE with cdID 42 gives "Update:42", while the plural types carry
     // no ID. An unknown code returns null.
     switch (updateCode) {
     case CACHE_TYPE_UPDATE:
         ret =  LOG_TEXT_UPDATE + cdID;
         break;
     case CACHE_TYPE_UPDATES:
         ret = LOG_TEXT_UPDATES;
         break;
     case CACHE_TYPE_DELETE:
         if (supportDelete) {
             ret = LOG_TEXT_DELETE + cdID;
         }
         break;
     case CACHE_TYPE_DELETES:
         if (supportDelete) {
             ret = LOG_TEXT_DELETES;
         }
         break;
     case CACHE_TYPE_INSERT:
         ret = LOG_TEXT_INSERT + cdID;
         break;
     case CACHE_TYPE_INSERTS:
         ret = LOG_TEXT_INSERTS;
         break;
     }
     return ret;
 }
}
