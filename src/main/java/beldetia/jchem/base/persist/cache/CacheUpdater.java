package beldetia.jchem.base.persist.cache;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureRecordRetriever;
import beldetia.util.ConnectionHandler;

import java.util.List;

/**
 * Interface that is in charge to update the cache.
 */
public interface CacheUpdater {

    /**
     * Return true if the cache is valid. Checks are done in this order: first if
     * there are changes data then if the log table itself.
     * @param ch wrapper around a connection to an RDBMS
     * @return The value is false if a full reload is needed.
     * @throws PersistenceException
     */
    boolean isValid(ConnectionHandler ch) throws PersistenceException;

    /**
     * returns CacheChanges object that represent the changes that
     * happened after creation.
     * Not supported if isValid is false.
     * @param ch wrapper around a connection to an RDBMS
     * @return The changes in a tightly coded form such that it is easy to
     * query the records to update and it is possible to assign the same data
     * to other objects in the future. 
     * @throws PersistenceException
     */
    CacheChanges getChanges(ConnectionHandler ch) throws PersistenceException;

    /**
     * Mark the changes so that they could be deleted later.
     * If changes are deleted at this position then isValid() will return false,
     * i.e. full reload is needed.
     */
    void markChanges(ConnectionHandler ch) throws PersistenceException;

    /**
     * Deletes the changes that have been marked previously.
     */
    void deleteMarkedChanges(ConnectionHandler ch) throws PersistenceException;

    /**
     * Returns the retriever used to reload records. For CacheDirectUpdater, fetching records
     * through this retriever also consumes the pending changes for each requested id, so calling
     * it has side effects.
     */
    StructureRecordRetriever getStructureRecordRetriever(ConnectionHandler ch);

    /**
     * 
     * @param invalidItemCount
     * @param itemCount
     * @return true if it is recommended to reload all the data rather
     * than send many separate queries to reload the individual invalid records
     */
    boolean isFullReloadNeeded(int invalidItemCount, int itemCount);

    /**
     * @return true if the data is stored in the database
     */
    boolean isDataStoredInDB();

    /**
     * Note: the full cache might mean that the options are such that
     * we assume all the records would fit into the cache.
     */
    boolean isAllDataStoredInCache();

    /**
     *
     * @return true if it is preferred to store the data in the cache
     */
    boolean isCachePreferred();

    /**
     * Removes log records for cache ids that are removed from table.
     * Note: some implementations does not keep track of changes, in this cases empty implementation is enough.
     *
     * @param ch
     * @param expiredCacheIds
     * @throws PersistenceException
     */
    void removeLogsForExpiredCacheids(ConnectionHandler ch, List<String> expiredCacheIds) throws PersistenceException;

    /**
     * Tells whether updates go through the database. CacheDirectUpdater always answers false
     * because it keeps its changes in memory.
     */
    boolean isDbUsedForUpdate();
}
