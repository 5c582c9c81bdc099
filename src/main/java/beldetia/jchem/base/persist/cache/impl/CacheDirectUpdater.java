/*
 * Keeps cache changes in memory instead of in a log table. Insert, update and delete calls store
 * or drop StructureRecords in a map keyed by int id and note the id in one of three change
 * vectors. isValid and getChanges read those vectors, while the retriever from
 * getStructureRecordRetriever consumes them, removing each fetched id from the vectors and usually
 * its record from the map. The MolRecord and Molecule overloads build records through a maker that
 * createStructureRecordMaker must have set first. All mutating methods synchronize on the
 * instance, and the retriever locks the same monitor.
 */
package beldetia.jchem.base.persist.cache.impl;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureRecordRetriever;
import beldetia.jchem.base.persist.acceptor.IdAcceptor;
import beldetia.jchem.base.persist.cache.CacheChanges;
import beldetia.jchem.base.persist.cache.CacheUpdater;
import beldetia.jchem.base.persist.impl.StructureRecordImpl;
import beldetia.jchem.base.persist.impl.sql.SqlStructureRecordRetriever;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.base.persist.util.CloseableExIterator;
import beldetia.jchem.base.search.structurerecord.StructureRecordMaker;
import beldetia.jchem.base.search.structurerecord.StructureRecordMakerCreator;
import beldetia.jchem.base.search.structurerecord.StructureRecordMakerException;
import beldetia.jchem.db.DuplicateSearcher;
import beldetia.jchem.file.MolRecord;
import beldetia.struc.Molecule;
import beldetia.util.ConnectionHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Direct updater, that does not store logs into table, but keeps the changed records in memory.
 */
public class CacheDirectUpdater implements CacheUpdater {

  /**
   * Pending records by id; entries leave when the retriever returns them or when a full database
   * read clears the state.
   */
  private Map<Integer, StructureRecord> records = new HashMap<Integer, StructureRecord>();

  /**
   * Ids changed since their last retrieval, one vector per kind; an id can sit in more than one,
   * e.g. inserted then updated.
   */
  private IntVector inserts = new IntVector();
  private IntVector updates = new IntVector();
  private IntVector deletes = new IntVector();

  private final String tableName;
  private final String indexedTableName;
  private final String cacheID;
  /**
   * Null until createStructureRecordMaker runs.
   */
  private StructureRecordMaker structureRecordMaker;
  private final boolean storedInDB;
  private final boolean storedAllInCache;
  /**
   * Defaults to !storedInDB, so unstored caches prefer the cache; setCachePreferred can override
   * it.
   */
  private boolean isCachePreferred;
  /**
   * Source of generated ids; addAndGet(1) makes the first one 1. Overloads taking an explicit id
   * do not advance it, so a generated id can equal an explicit one and then replaces its map
   * entry.
   */
  private AtomicLong nextId = new AtomicLong(0);

  public CacheDirectUpdater(String tableName, String indexedTableName, String cacheID, boolean storedInDB, boolean storeAllInCache) {
    this.tableName = tableName;
    this.indexedTableName = indexedTableName;
    this.cacheID = cacheID;
    this.storedInDB = storedInDB;
    storedAllInCache = storeAllInCache;
    isCachePreferred = !storedInDB;
  }

  /**
   * Keys are int: the id is narrowed with intValue, so only ids within int range map back to the
   * same value.
   */
  public synchronized void insertRecord(StructureRecord structureRecord) {
    int id = structureRecord.getId().intValue();
    records.put(id, structureRecord);
    inserts.add(id);
  }

  /**
   * The id is set on the maker before it fills the record and again on the record afterwards, so
   * the stored record carries the generated id.
   */
  public synchronized long insertRecord(MolRecord molRecord) throws PersistenceException, StructureRecordMakerException {
    StructureRecord structureRecord = new StructureRecordImpl();
    long id = nextId.addAndGet(1);
    structureRecordMaker.setId(id);
    structureRecordMaker.insertRecord(molRecord, structureRecord);
    structureRecord.setId(id);
    insertRecord(structureRecord);
    return id;
  }

  /**
   * The record is built first because the duplicate check reads the molecule the maker just
   * processed; on a duplicate nothing is stored or logged, though setId has already been applied
   * to the maker.
   */
  public synchronized void insertRecord(long id, MolRecord molRecord, DuplicateSearcher duplicateSearcher) throws Exception {
    StructureRecord structureRecord = new StructureRecordImpl();
    structureRecordMaker.setId(id);
    structureRecordMaker.insertRecord(molRecord, structureRecord);
    structureRecord.setId(id);
    if ( !duplicateSearcher.hasDuplicate(structureRecordMaker.getMolecule(), Long.valueOf(id)) ) {
      insertRecord(structureRecord);
    }
  }

  public synchronized void insertRecord(long id, MolRecord molRecord) throws PersistenceException, StructureRecordMakerException {
    StructureRecord structureRecord = new StructureRecordImpl();
    structureRecordMaker.setId(id);
    structureRecordMaker.insertRecord(molRecord, structureRecord);
    structureRecord.setId(id);
    insertRecord(structureRecord);
  }

  public synchronized void insertRecord(long id, Molecule molecule) throws PersistenceException, StructureRecordMakerException {
    StructureRecord structureRecord = new StructureRecordImpl();
    structureRecordMaker.setId(id);
    structureRecordMaker.insertRecord(molecule, structureRecord);
    structureRecord.setId(id);
    insertRecord(structureRecord);
  }

  public synchronized long insertRecord(Molecule molecule) throws PersistenceException, StructureRecordMakerException {
    StructureRecord structureRecord = new StructureRecordImpl();
    long id = nextId.addAndGet(1);
    structureRecordMaker.setId(id);
    structureRecordMaker.insertRecord(molecule, structureRecord);
    insertRecord(structureRecord);
    return id;
  }

  /**
   * Replaces any stored record with the same id and logs the id as updated, even if it was never
   * inserted here.
   */
  public synchronized void updateRecord(StructureRecord structureRecord) {
    int id = structureRecord.getId().intValue();
    records.put(id, structureRecord);
    updates.add(id);
  }

  /**
   * Unlike the insert overloads, the id goes on the record before the maker runs, and setId is not
   * called on the maker.
   */
  public synchronized void updateRecord(long id, MolRecord molRecord) throws PersistenceException, StructureRecordMakerException {
    StructureRecord structureRecord = new StructureRecordImpl();
    structureRecord.setId(id);
    structureRecordMaker.updateRecord(molRecord, structureRecord);
    updateRecord(structureRecord);
  }

  /**
   * Same duplicate gate as the inserting overload: on a duplicate the update is dropped.
   */
  public synchronized void updateRecord(long id, MolRecord molRecord, DuplicateSearcher duplicateSearcher) throws Exception {
    StructureRecord structureRecord = new StructureRecordImpl();
    structureRecord.setId(id);
    structureRecordMaker.updateRecord(molRecord, structureRecord);
    if ( !duplicateSearcher.hasDuplicate(structureRecordMaker.getMolecule(), Long.valueOf(id)) ) {
      updateRecord(structureRecord);
    }
  }

  public synchronized void updateRecord(long id, Molecule molecule) throws PersistenceException, StructureRecordMakerException {
    StructureRecord structureRecord = new StructureRecordImpl();
    structureRecord.setId(id);
    structureRecordMaker.updateRecord(molecule, structureRecord);
    updateRecord(structureRecord);
  }

  /**
   * Drops the record from the map at once, so only the id in deletes tells readers it went away;
   * the id is narrowed to int as on insert.
   */
  public synchronized void deleteRecord(long id) {
    int intId = Long.valueOf(id).intValue();
    records.remove(intId);
    deletes.add(intId);
  }

  /**
   * Any pending change of any kind makes the cache invalid; it is valid only when all three
   * vectors are empty.
   */
  @Override
  public synchronized boolean isValid(ConnectionHandler ch) {
    if ( inserts.size() > 0 ) {
      return false;
    } else if ( updates.size() > 0 ) {
      return false;
    } else if ( deletes.size() > 0 ) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * No log records exist to remove.
   */
  @Override
  public synchronized void removeLogsForExpiredCacheids(ConnectionHandler ch, List<String> expiredCacheIds) {
    // nothing to do here
  }

  /**
   * Taken under the lock so the three vectors form one snapshot; the argument order is updates,
   * inserts, deletes. Nothing is reset here, because the retriever clears ids as it returns them.
   */
  @Override
  public synchronized CacheChanges getChanges(ConnectionHandler ch) {
    return new CacheChanges(updates.clone(), inserts.clone(), deletes.clone(), false, false);
  }

  /**
   * Changes are consumed by the retriever rather than marked and deleted, so this and
   * deleteMarkedChanges do nothing.
   */
  @Override
  public void markChanges(ConnectionHandler ch) {
    // nothing to do here
  }

  @Override
  public void deleteMarkedChanges(ConnectionHandler ch) {
    // nothing to do here
  }

  @Override
  public synchronized StructureRecordRetriever getStructureRecordRetriever(final ConnectionHandler ch) {
    return new StructureRecordRetriever() {

      @Override
      public CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(IntVector idList, List<String> fieldNameList, IdAcceptor acceptor, boolean dbCache) throws PersistenceException {
        // Locks the outer instance so that retrieval cannot interleave with inserts, updates or
        // deletes.
        synchronized (CacheDirectUpdater.this) {
        // A null idList asks for every record.
        if ( idList == null ) {
          // With a database copy and a live connection, all pending in-memory state is discarded
          // and the whole table is read by SqlStructureRecordRetriever over tableName and
          // indexedTableName.
          if ( storedInDB && ch.getConnection() != null ) {
            records.clear();
            inserts.clear();
            updates.clear();
            deletes.clear();
            return new SqlStructureRecordRetriever(ch, tableName, indexedTableName).getRecordIterator(null, fieldNameList, acceptor, dbCache);
          } else {
            // Otherwise the map's ids become the list and the method recurses; Java monitors are
            // reentrant, so the nested synchronized block does not deadlock.
            IntVector generatedIdList = new IntVector();
            for ( int id : records.keySet() ) {
              generatedIdList.add(id);
            }
            return getRecordIterator(generatedIdList, fieldNameList, acceptor, dbCache);
          }
        } else {
          // A set, so the result order does not follow idList, and records that are equal by
          // equals appear once.
          Set<StructureRecord> structureRecordsReturned = new HashSet<StructureRecord>();
          for ( int i = 0; i < idList.size(); i++ ) {
            int id = idList.get(i);
            // Example: id 5 inserted then updated gives inserts [5] and updates [5]. On the first
            // fetch it is removed from inserts but stays in updates, so the record stays in the
            // map. On the next fetch it is not in inserts, is removed from updates, and its record
            // leaves the map. A plain insert or update leaves on its first fetch.
            boolean wasInserted = inserts.removeElement(id);
            boolean wasUpdated;
            if ( !wasInserted ) {
              wasUpdated = updates.removeElement(id);
            } else {
              wasUpdated = updates.contains(id);
            }
            StructureRecord structureRecord;
            if ( wasInserted && wasUpdated ) {
              structureRecord = records.get(id);
            } else {
              structureRecord = records.remove(id);
            }
            // Missing ids, e.g. deleted ones, yield nothing. The acceptor only filters the output:
            // a rejected id is still consumed from the vectors and the map.
            if ( structureRecord != null && ( acceptor == null || acceptor.isAccepted(id) ) ) {
              structureRecordsReturned.add( structureRecord );
            }
            // Clears any delete mark, so a retrieved id is no longer reported as a change.
            deletes.removeElement(id);
          }
          final Iterator<StructureRecord> structureRecordIterator = structureRecordsReturned.iterator();
          // Wraps the in-memory set; close has nothing to release.
          return new CloseableExIterator<StructureRecord, PersistenceException> () {

            @Override
            public StructureRecord next() throws PersistenceException {
              return structureRecordIterator.next();
            }

            @Override
            public boolean hasNext() throws PersistenceException {
              return structureRecordIterator.hasNext();
            }

            @Override
            public void close() throws PersistenceException {
              // nothing to do here
            }
          };
        }
        }
      }

    };
  }

  /**
   * Builds the maker with no indexed table or column.
   */
  public void createStructureRecordMaker(ConnectionHandler ch) throws IOException, SQLException, PersistenceException, StructureRecordMakerException {
    createStructureRecordMaker(ch, null, null);
  }

  /**
   * Must run before any MolRecord or Molecule overload. The maker is built over tableName and
   * allows empty structures.
   */
  public void createStructureRecordMaker(ConnectionHandler ch, String indexedTable, String indexedColumn) throws IOException, SQLException, PersistenceException, StructureRecordMakerException {
    this.structureRecordMaker = StructureRecordMakerCreator.createStructureRecordMaker(false, ch, tableName, indexedTable, indexedColumn);
    structureRecordMaker.setEmptyStructuresAllowed(true);
  }

  /**
   * Never recommends a full reload; changed ids are fetched one by one from memory.
   */
  @Override
  public boolean isFullReloadNeeded(int invalidItemCount, int allItemsCount) {
    return false;
  }

  @Override
  public boolean isDataStoredInDB() {
    return storedInDB;
  }

  @Override
  public boolean isAllDataStoredInCache() {
    return storedAllInCache;
  }

  @Override
  public boolean isCachePreferred() {
    return isCachePreferred;
  }

  public void setCachePreferred(boolean isCachePreferred) {
    this.isCachePreferred = isCachePreferred;
  }

  /**
   * Changes are applied in memory, not written to the database.
   */
  @Override
  public boolean isDbUsedForUpdate() {
    return false;
  }
}
