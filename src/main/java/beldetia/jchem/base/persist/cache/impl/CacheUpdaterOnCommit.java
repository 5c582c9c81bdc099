package beldetia.jchem.base.persist.cache.impl;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureRecordRetriever;
import beldetia.jchem.base.persist.cache.CacheChanges;
import beldetia.jchem.base.persist.cache.CacheUpdater;
import beldetia.jchem.base.persist.impl.sql.search.ObserverInsteadOfTestableCodeAntipattern;
import beldetia.jchem.db.DatabaseOptions;
import beldetia.jchem.db.cache.PrivateCacheRegistrationUtil;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Cache updater that records structure table modifications in a log table.
 * The log entries are written by a trigger on a materialized view that is
 * refreshed on commit; the log table handling itself is delegated to
 * <code>CacheUpdaterLogTable</code>.
 */
public class CacheUpdaterOnCommit implements CacheUpdater {

    private final CacheUpdaterLogTable cacheUpdaterUpdateLogTable;

    /**
     * All instance behaviour is delegated to the log table helper; this class adds only the
     * materialized view and trigger DDL, which is static.
     */
    public CacheUpdaterOnCommit(ConnectionHandler ch, String cacheID, String tableName, String indexedTableName,
                ObserverInsteadOfTestableCodeAntipattern antiPattern, boolean storeAllDataInCache)
                throws PersistenceException {

        this.cacheUpdaterUpdateLogTable = new CacheUpdaterLogTable(ch, cacheID, tableName, indexedTableName,
                    antiPattern, storeAllDataInCache);
    }

    /**
     * Generates <code>CacheUpdater</code> materialized view name from table
     * name.
     * 
     * @param tableName
     *            the name of the table associated with this
     *            <code>CacheUpdater</code>.
     * 
     * @return name of the materialized view
     */
    private static String getMatViewName(String tableName) {
        // The drop and create paths both derive the view name here, so they always agree, e.g.
        // table MOLS gives view MOLS_MV.
        return tableName + "_MV";
    }

    /**
     * Generates <code>CacheUpdater</code> materialized view's trigger name from
     * table name.
     * 
     * @param tableName
     *            the name of the table associated with this
     *            <code>CacheUpdater</code>.
     * 
     * @return name of the materialized view's trigger
     */
    private static String getMatTriggerName(String tableName) {
        // Same rule as the view name, e.g. table MOLS gives trigger MOLS_MT.
        return tableName + "_MT";
    }

    @Override
    public boolean isValid(ConnectionHandler conh) throws PersistenceException {
        return cacheUpdaterUpdateLogTable.isValid(conh);
    }

    @Override
    public CacheChanges getChanges(ConnectionHandler conh) throws PersistenceException {
        return cacheUpdaterUpdateLogTable.getChanges(conh);
    }

    @Override
    public void markChanges(ConnectionHandler conh) throws PersistenceException {
        cacheUpdaterUpdateLogTable.markChanges(conh);
    }

    @Override
    public void deleteMarkedChanges(ConnectionHandler conh) throws PersistenceException {
        cacheUpdaterUpdateLogTable.deleteMarkedChanges(conh);
    }

    @Override
    public StructureRecordRetriever getStructureRecordRetriever(ConnectionHandler conh) {
        return cacheUpdaterUpdateLogTable.getStructureRecordRetriever(conh);
    }

    @Override
    public boolean isFullReloadNeeded(int invalidItemCount, int itemCount) {
        return cacheUpdaterUpdateLogTable.isFullReloadNeeded(invalidItemCount, itemCount);
    }

    @Override
    public boolean isDataStoredInDB() {
        // Always true for this updater, regardless of the cache settings passed to the
        // constructor.
        return true;
    }

    @Override
    public void removeLogsForExpiredCacheids(ConnectionHandler conh, List<String> expiredCacheIds)
            throws PersistenceException {
        cacheUpdaterUpdateLogTable.removeLogsForExpiredCacheids(conh, expiredCacheIds);
    }

    /**
     * Builds the PL/SQL statement that inserts a log entry into the helper
     * table of the given structure table.
     * 
     * @param tableName
     *            the name of the structure table
     * @param modificationString
     *            what happened - Insert, Update or Deleted
     * @param cacheId
     *            the unique ID of the cache
     * @param isNew
     *            whether the new or the old row's id is logged
     * 
     * @return SQL code
     */
    private static String insertIntoLogTable(String tableName, String modificationString, String cacheId, boolean isNew) {
        // The statement is a line inside the trigger's BEGIN/END block, so the trailing semicolon
        // is required. VALUES is positional: sequence value, modification text joined with the
        // row's CD_ID, then the cache ID. For example, "Insert:" and CD_ID 42 store 'Insert:42'.
        String logTableName = CacheUpdaterLogTable.getHelperTableName(tableName);
        String seqName = CacheUpdaterLogTable.getHelperSeqName(tableName);
        // The cache ID is written into the trigger text as a literal, so the trigger keeps logging
        // the ID current at creation until it is recreated.
        StringBuilder sb = new StringBuilder().append(" INSERT INTO ").append(logTableName).append(" VALUES ")
                    .append("(").append(seqName).append(".NEXTVAL , '").append(modificationString).append("'||")
                    .append((isNew ? ":NEW." : ":OLD.")).append("cd_id".toUpperCase()).append(",'").append(cacheId)
                    .append("' );\n");
        return sb.toString();
    }

    private static void createOrReplaceMaterializedView(final Connection conn, String tableName)
                throws PersistenceException {
        final String matViewName = getMatViewName(tableName);
        final String matTriggerName = getMatTriggerName(tableName);
        // Read once, so every log row written by this trigger carries this cache ID.
        String cacheId = PrivateCacheRegistrationUtil.getCacheID();
        // CREATE MATERIALIZED VIEW
        final String sqlMatView = new StringBuilder().append("create materialized view ").append(matViewName)
                    .append(" REFRESH ON COMMIT AS \n").append(" SELECT ").append("cd_id".toUpperCase()).append(",")
                    .append("cd_structure".toUpperCase()).append(" from ").append(tableName).toString();
        // CREATE MATERIALIZED VIEW TRIGGER
        try {
            // This is a plain CREATE, not CREATE OR REPLACE, so an existing view with this name
            // makes execute throw and surfaces as PersistenceException.
            Statement st = conn.createStatement();
            try {
                st.execute(sqlMatView);
            } finally {
                st.close();
            }
            // The trigger is defined on the view, so it can only be created after the view exists.
            // Deletes log the :OLD id because only the old row is available then.
            final String sqlMatTrigger = new StringBuilder().append("create or replace trigger ").append(matTriggerName)
                        .append(" AFTER INSERT OR UPDATE OR DELETE ON\n").append(matViewName)
                        .append(" REFERENCING NEW AS NEW OLD AS OLD FOR EACH ROW\n").append(" BEGIN\n")
                        .append("   IF INSERTING THEN\n").append(insertIntoLogTable(tableName, "Insert:", cacheId, true))
                        .append("   ELSIF UPDATING THEN\n")
                        .append(insertIntoLogTable(tableName, "Update:", cacheId, true))
                        .append("   ELSIF DELETING THEN ")
                        .append(insertIntoLogTable(tableName, "Deleted:", cacheId, false)).append("  END IF;\n ")
                        .append("  END; ").toString();
            st = conn.createStatement();
            try {
                st.execute(sqlMatTrigger);
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    private static void dropMaterializedView(final Connection conn, String tableName) throws PersistenceException {
        final String matViewName = getMatViewName(tableName);
        final String matTriggerName = getMatTriggerName(tableName);
        // DROP
        final String sqlMatTrigger = "drop trigger " + matTriggerName;
        final String sqlMatView = "drop materialized view " + matViewName;
        try {
            Statement st = conn.createStatement();
            try {
                // The trigger is dropped before the view it is attached to. If this drop throws,
                // the view drop is not attempted.
                st.execute(sqlMatTrigger);
            } finally {
                st.close();
            }
            st = conn.createStatement();
            try {
                st.execute(sqlMatView);
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Creates the log table components and the materialized view with its
     * trigger.
     * 
     * @param dbCon
     *            database connection
     * @param dbOptions
     *            previously created DatabaseOption for accessing the database
     * 
     * @param tableName
     *            the name of the table associated with this CacheUpdater
     */
    public static void createTableScript(Connection dbCon, DatabaseOptions dbOptions, String tableName)
                throws PersistenceException {
        // The trigger body inserts into the helper table and its sequence, so those are created
        // before the view and trigger.
        CacheUpdaterLogTable.createTableScript(dbCon, dbOptions, tableName, 0);
        createOrReplaceMaterializedView(dbCon, tableName);
    }

    /**
     * Recreates the log table components and the materialized view with its
     * trigger.
     * 
     * @param conh
     *            database connection handler
     * @param dbOptions
     *            previously created DatabaseOption for accessing the database
     * @param tableName
     *            the name of the table associated with this CacheUpdater
     */
    public static void reCreateTableScript(ConnectionHandler conh, DatabaseOptions dbOptions, String tableName)
                throws PersistenceException {
        CacheUpdaterLogTable.reCreateTableScript(conh, dbOptions, tableName, 0);
        // Same order as createTableScript: log table components first, then the view and trigger.
        createOrReplaceMaterializedView(conh.getConnection(), tableName);
    }

    /**
     * Drops the log table components and the materialized view with its
     * trigger.
     * 
     * @param conh
     *            database connection handler
     * @param con
     *            database connection
     * @param tableName
     *            the name of the table associated with this CacheUpdater
     */
    public static void dropTableScript(ConnectionHandler conh, final Connection con, String tableName)
                throws PersistenceException {
        CacheUpdaterLogTable.dropTableScript(conh, con, tableName);
        // Runs after the log table components are dropped; a failure there throws before this line
        // is reached.
        dropMaterializedView(con, tableName);

    }

    /**
     * Checks whether the cache updater structures of the table are invalid.
     * 
     * @param conh
     * @param tableName
     *            the name of the table associated with this CacheUpdater
     * @return true if the cache updater structure is invalid
     * @throws PersistenceException
     */
    public static boolean isCacheStructureInvalid(ConnectionHandler conh, String tableName)
                throws PersistenceException {
        return CacheUpdaterLogTable.isCacheStructureInvalid(conh, tableName);
    }

    /**
     * Checks whether the helper table's column size is invalid.
     * 
     * @param conh
     * @param tableName
     *            the name of the table associated with this CacheUpdater
     * @return true if the helper table's column size is invalid
     * @throws PersistenceException
     */
    public static boolean isHelperTableColumnSizeInvalid(ConnectionHandler conh, String tableName)
                throws PersistenceException {
        return CacheUpdaterLogTable.isHelperTableColumnSizeInvalid(conh, tableName);
    }

    /**
     * Modifies the helper table.
     * 
     * @param conh
     * @param tableName
     *            the name of the table associated with this CacheUpdater
     * @throws PersistenceException
     */
    public static void modifyHelperTable(ConnectionHandler conh, String tableName) throws PersistenceException {
        CacheUpdaterLogTable.modifyHelperTable(conh, tableName);
    }

    @Override
    public boolean isAllDataStoredInCache() {
        return cacheUpdaterUpdateLogTable.isAllDataStoredInCache();
    }

    @Override
    public boolean isCachePreferred() {
        return true;
    }

    @Override
    public boolean isDbUsedForUpdate() {
        return true;
    }

}
