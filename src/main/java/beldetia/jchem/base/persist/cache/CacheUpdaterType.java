/*
 * Maps each configured cache-update strategy to its implementation. Every constant selects one of
 * three updater families (log table, direct in-memory, on-commit) plus the flags passed to it, as
 * the trailing comments record. The static methods choose a type from the distributed settings.
 * Each instance method switches on this to build the updater and its record holder, or to create,
 * recreate, drop, check or alter the helper table. Direct-updater types keep no helper table, so
 * for them every table method does nothing or returns false.
 */
package beldetia.jchem.base.persist.cache;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.cache.impl.CacheDirectUpdater;
import beldetia.jchem.base.persist.cache.impl.CacheFakeUpdateRecordHolder;
import beldetia.jchem.base.persist.cache.impl.CacheUpdateRecordHolderDirectUpdater;
import beldetia.jchem.base.persist.cache.impl.CacheUpdateRecordHolderLogTable;
import beldetia.jchem.base.persist.cache.impl.CacheUpdaterLogTable;
import beldetia.jchem.base.persist.cache.impl.CacheUpdaterOnCommit;
import beldetia.jchem.base.persist.impl.sql.search.ObserverInsteadOfTestableCodeAntipattern;
import beldetia.jchem.db.DatabaseOptions;
import beldetia.jchem.db.distributed.DistributedParameters;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;

public enum CacheUpdaterType {

  UPDATE_LOG_TABLE,             //CacheUpdaterLogTable - loadToPrivateCacheIfFromCacheStore(false)
  UPDATE_LOG_TABLE_ALL_IN_CACHE,//CacheUpdaterLogTable - loadToPrivateCacheIfFromCacheStore(true)
  DIRECT_UPDATER,               //CacheDirectUpdater - storedInDB(true),storedAllInCache(false)
  DIRECT_UPDATER_ALL_IN_CACHE,  //CacheDirectUpdater - storedInDB(true),storedAllInCache(true)
  DIRECT_UPDATER_UNSTORED,      //CacheDirectUpdater - storedInDB(false),storedAllInCache(true)
  ON_COMMIT_UPDATER,            //CacheUpdaterOnCommit - loadToPrivateCacheIfFromCacheStore(false)
  ON_COMMIT_UPDATER_ALL_IN_CACHE;//CacheUpdaterOnCommit - loadToPrivateCacheIfFromCacheStore(true)

  /**
   * Used when nothing else is configured: a log-table updater that does not load all data into the
   * cache.
   */
  public static CacheUpdaterType getDefaultType() {
    return UPDATE_LOG_TABLE;
  }

  /**
   * In distributed mode the caller's configured type is ignored and the master always uses the log
   * table with all data in cache; otherwise cacheUpdaterTypeSet is returned unchanged, null
   * included.
   */
  public static CacheUpdaterType getTypeOnMaster( CacheUpdaterType cacheUpdaterTypeSet ) {
    return DistributedParameters.INSTANCE.isDistributed() ? CacheUpdaterType.UPDATE_LOG_TABLE_ALL_IN_CACHE : cacheUpdaterTypeSet;
  }

  /**
   * Nodes always get a direct updater, and the checks run in priority order. When search uses a
   * connection, records stay in the database and not all in cache. When only cache loading uses a
   * connection, everything is also held in cache. With neither, the data is kept only in memory
   * (storedInDB false).
   */
  public static CacheUpdaterType getDefaultTypeOnNode() {
    if ( DistributedParameters.INSTANCE.isSearchUseConnection() ) {
      return DIRECT_UPDATER;
    } else if ( DistributedParameters.INSTANCE.isLoadCacheUsesConnectionOnNodes() ) {
      return DIRECT_UPDATER_ALL_IN_CACHE;
    } else {
      return DIRECT_UPDATER_UNSTORED;
    }
  }

  /**
   * Direct types ignore ch and obsolete. CacheDirectUpdater takes its arguments as (tableName,
   * indexedTableName, cacheID, ...), so helperTableName becomes its tableName and tableName
   * becomes its indexedTableName. No current constant reaches the default branch; a constant added
   * without a case throws here instead of returning null.
   */
  public CacheUpdater createCacheUpdater(ConnectionHandler ch, String cacheID, String helperTableName, String tableName, ObserverInsteadOfTestableCodeAntipattern obsolete) throws PersistenceException {

    switch ( this ) {
      case UPDATE_LOG_TABLE:
        return new CacheUpdaterLogTable(ch, cacheID, helperTableName, tableName, obsolete, false);
      case UPDATE_LOG_TABLE_ALL_IN_CACHE:
        return new CacheUpdaterLogTable(ch, cacheID, helperTableName, tableName, obsolete, true);
      case DIRECT_UPDATER:
        return new CacheDirectUpdater(helperTableName, tableName, cacheID, true, false);
      case DIRECT_UPDATER_ALL_IN_CACHE:
        return new CacheDirectUpdater(helperTableName, tableName, cacheID, true, true);
      case DIRECT_UPDATER_UNSTORED:
        return new CacheDirectUpdater(helperTableName, tableName, cacheID, false, true);
      case ON_COMMIT_UPDATER:
        return new CacheUpdaterOnCommit(ch, cacheID, helperTableName, tableName, obsolete, false);
      case ON_COMMIT_UPDATER_ALL_IN_CACHE:
        return new CacheUpdaterOnCommit(ch, cacheID, helperTableName, tableName, obsolete, true);
      default:
        throw new UnsupportedOperationException( "Cache updater type not supported" );
    }
  }

  /**
   * The holder family follows the updater family. Log-table types use the connection, direct types
   * use repoUUID instead, and on-commit types get a CacheFakeUpdateRecordHolder built with no
   * arguments.
   */
  public CacheUpdateRecordHolder createCacheUpdateRecordHolder(ConnectionHandler ch, String cacheTableName, String repoUUID) throws PersistenceException {

    switch ( this ) {
      case UPDATE_LOG_TABLE:
      case UPDATE_LOG_TABLE_ALL_IN_CACHE:
        return new CacheUpdateRecordHolderLogTable(ch, cacheTableName);
      case DIRECT_UPDATER:
      case DIRECT_UPDATER_ALL_IN_CACHE:
      case DIRECT_UPDATER_UNSTORED:
        return new CacheUpdateRecordHolderDirectUpdater(cacheTableName, repoUUID);
      case ON_COMMIT_UPDATER:
      case ON_COMMIT_UPDATER_ALL_IN_CACHE:
        return new CacheFakeUpdateRecordHolder();
      default:
        throw new UnsupportedOperationException( "Cache updater type not supported" );
    }
  }

  /**
   * Creates helper tables (in case of UPDATE_LOG_TABLE and ON_COMMIT_UPDATER types);
   * the DIRECT_UPDATER types need no helper table
   * @param conn
   * @param dbOptions
   * @param tableName
   * @param myISAMTableType
   * @throws PersistenceException
   */
  public void createTableScript(Connection conn, DatabaseOptions dbOptions, String tableName, int myISAMTableType) throws PersistenceException {

    // Only log-table types pass myISAMTableType on; on-commit types ignore it, and direct types
    // create nothing.
    switch ( this ) {
      case UPDATE_LOG_TABLE:
      case UPDATE_LOG_TABLE_ALL_IN_CACHE:
        CacheUpdaterLogTable.createTableScript(conn, dbOptions, tableName, myISAMTableType);
        break;
      case DIRECT_UPDATER:
      case DIRECT_UPDATER_ALL_IN_CACHE:
      case DIRECT_UPDATER_UNSTORED:
        break;
      case ON_COMMIT_UPDATER:
      case ON_COMMIT_UPDATER_ALL_IN_CACHE:
        CacheUpdaterOnCommit.createTableScript(conn, dbOptions, tableName);
        break;
      default:
        throw new UnsupportedOperationException( "Cache updater type not supported" );
    }
  }

  /**
   * Same dispatch as createTableScript, but through a ConnectionHandler instead of a raw
   * Connection; direct types do nothing.
   */
  public void reCreateTableScript(ConnectionHandler ch, DatabaseOptions dbOptions, String tableName, int myISAMTableType) throws PersistenceException {

    switch ( this ) {
      case UPDATE_LOG_TABLE:
      case UPDATE_LOG_TABLE_ALL_IN_CACHE:
        CacheUpdaterLogTable.reCreateTableScript(ch, dbOptions, tableName, myISAMTableType);
        break;
      case DIRECT_UPDATER:
      case DIRECT_UPDATER_ALL_IN_CACHE:
      case DIRECT_UPDATER_UNSTORED:
        break;
      case ON_COMMIT_UPDATER:
      case ON_COMMIT_UPDATER_ALL_IN_CACHE:
        CacheUpdaterOnCommit.reCreateTableScript(ch, dbOptions, tableName);
        break;
      default:
        throw new UnsupportedOperationException( "Cache updater type not supported" );
    }
  }

  /**
   * Drops the helper table for log-table and on-commit types, forwarding both ch and conn; direct
   * types leave the database untouched.
   */
  public void dropTableScript(ConnectionHandler ch, Connection conn, String tableName) throws PersistenceException {

    switch ( this ) {
      case UPDATE_LOG_TABLE:
      case UPDATE_LOG_TABLE_ALL_IN_CACHE:
        CacheUpdaterLogTable.dropTableScript(ch, conn, tableName);
        break;
      case DIRECT_UPDATER:
      case DIRECT_UPDATER_ALL_IN_CACHE:
      case DIRECT_UPDATER_UNSTORED:
        break;
      case ON_COMMIT_UPDATER:
      case ON_COMMIT_UPDATER_ALL_IN_CACHE:
        CacheUpdaterOnCommit.dropTableScript(ch, conn, tableName);
        break;
      default:
        throw new UnsupportedOperationException( "Cache updater type not supported" );
    }
  }

  /**
   * Direct types always report a valid structure because they own no helper table to inspect.
   */
  public boolean isCacheStructureInvalid(ConnectionHandler conh, String cacheTableName) throws PersistenceException {

    switch ( this ) {
      case UPDATE_LOG_TABLE:
      case UPDATE_LOG_TABLE_ALL_IN_CACHE:
        return CacheUpdaterLogTable.isCacheStructureInvalid(conh, cacheTableName);
      case DIRECT_UPDATER:
      case DIRECT_UPDATER_ALL_IN_CACHE:
      case DIRECT_UPDATER_UNSTORED:
        return false;
      case ON_COMMIT_UPDATER:
      case ON_COMMIT_UPDATER_ALL_IN_CACHE:
        return CacheUpdaterOnCommit.isCacheStructureInvalid(conh, cacheTableName);
      default:
        throw new UnsupportedOperationException( "Cache updater type not supported" );
    }
  }

  /**
   * The delegates check the helper-table column sizes for cacheTableName; direct types always
   * return false.
   */
  public boolean isCacheColumnSizeInvalid(ConnectionHandler conh, String cacheTableName) throws PersistenceException {

    switch ( this ) {
      case UPDATE_LOG_TABLE:
      case UPDATE_LOG_TABLE_ALL_IN_CACHE:
        return CacheUpdaterLogTable.isHelperTableColumnSizeInvalid(conh, cacheTableName);
      case DIRECT_UPDATER:
      case DIRECT_UPDATER_ALL_IN_CACHE:
      case DIRECT_UPDATER_UNSTORED:
        return false;
      case ON_COMMIT_UPDATER:
      case ON_COMMIT_UPDATER_ALL_IN_CACHE:
        return CacheUpdaterOnCommit.isHelperTableColumnSizeInvalid(conh, cacheTableName);
      default:
        throw new UnsupportedOperationException( "Cache updater type not supported" );
    }
  }

  /**
   * Alters the helper table of log-table and on-commit types; does nothing for direct types, which
   * matches their false answers from the two checks above.
   */
  public void modifyHelperTable(ConnectionHandler conh, String cacheTableName) throws PersistenceException {

    switch ( this ) {
      case UPDATE_LOG_TABLE:
      case UPDATE_LOG_TABLE_ALL_IN_CACHE:
        CacheUpdaterLogTable.modifyHelperTable(conh, cacheTableName);
        break;
      case DIRECT_UPDATER:
      case DIRECT_UPDATER_ALL_IN_CACHE:
      case DIRECT_UPDATER_UNSTORED:
        break;
      case ON_COMMIT_UPDATER:
      case ON_COMMIT_UPDATER_ALL_IN_CACHE:
        CacheUpdaterOnCommit.modifyHelperTable(conh, cacheTableName);
        break;
      default:
        throw new UnsupportedOperationException( "Cache updater type not supported" );
    }
  }
}
