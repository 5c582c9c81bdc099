package beldetia.jchem.base.persist.update;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureCollection;
import beldetia.jchem.base.persist.StructureRecordRetriever;
import beldetia.jchem.base.persist.StructureRecordRetrieverHelper;
import beldetia.jchem.base.persist.acceptor.IdAcceptor;
import beldetia.jchem.base.persist.impl.StructureCollectionDelete;
import beldetia.jchem.base.persist.impl.StructureCollectionDeleteImpl;
import beldetia.jchem.base.persist.impl.StructureCollectionDeleteMultiple;
import beldetia.jchem.base.persist.impl.StructureCollectionDeleteMultipleImpl;
import beldetia.jchem.base.persist.impl.StructureCollectionInsert;
import beldetia.jchem.base.persist.impl.StructureCollectionInsertImpl;
import beldetia.jchem.base.persist.impl.StructureCollectionUpdate;
import beldetia.jchem.base.persist.impl.StructureCollectionUpdateImpl;
import beldetia.jchem.base.persist.util.CloseableExIterator;

import java.util.List;

/**
 * Static utility functions for manipulating structure collections.
 */
public class StructureCollectionHandler {

    /**
     * Only static methods, so the class is not instantiated from outside.
     */
    private StructureCollectionHandler() {
    }

    /**
     * Inserts the supplied structure record without return of the ID
     * into the collection.
     * @param structureRecord the source of the data for the newly inserted data
     * @param isLoggingEnabled if true, reindex information in the collection's
     * change log table will be stored
     */
    public static void insertRecord(StructureCollection structureCollection, StructureRecord structureRecord, boolean isLoggingEnabled)
    throws PersistenceException {
        // Passes returnId false, so the new ID is not written back into the record.
        insertRecord(structureCollection, structureRecord, isLoggingEnabled, false);
    }

    /**
     * Inserts the supplied structure record with optional return of the ID
     * into the collection.
     * @param structureRecord the source of the data for the newly inserted record.
     * @param isLoggingEnabled if true, reindex information in the collection's
     * change log table will be stored
     * @param returnId if the parameter is true, the ID in the collection will be returned
     * into the <code>structureRecord</code>.
     */
    public static void insertRecord(StructureCollection structureCollection, StructureRecord structureRecord, boolean isLoggingEnabled, boolean returnId)
    throws PersistenceException {
        // Each call builds a fresh modification object and passes it to the collection. The
        // collection's handleRecord performs the actual change.
        StructureCollectionInsert structureCollectionInsert = new StructureCollectionInsertImpl();
        structureCollectionInsert.setStructureRecord(structureRecord, returnId);
        structureCollectionInsert.setLoggingEnabled(isLoggingEnabled);
        structureCollection.handleRecord(structureCollectionInsert);
    }

    /**
     * Updates the collection using the supplied record with an identifier.
     * @param structureRecord the source of the data for modifying the corresponding record in the collection
     * @param isLoggingEnabled if true, reindex information in the collection's change log table will be stored
     */
    public static void updateRecord(StructureCollection structureCollection, StructureRecord structureRecord, boolean isLoggingEnabled)
    throws PersistenceException {
        // The record's ID selects the row to change.
        StructureCollectionUpdate structureCollectionUpdate = new StructureCollectionUpdateImpl();
        structureCollectionUpdate.setStructureRecord(structureRecord);
        structureCollectionUpdate.setLoggingEnabled(isLoggingEnabled);
        structureCollection.handleRecord(structureCollectionUpdate);
    }

    /**
     * Removes the indicated record from the collection, identified from the
     * primary key.
     * @param id the identifier of the record to be deleted from the collection
     * @param isLoggingEnabled if true, reindex information in the collection's change log table will be stored
     */
    public static void deleteRecord(StructureCollection structureCollection, long id, boolean isLoggingEnabled)
    throws PersistenceException {
        // The long ID is handed to the delete object as given; no range or existence check happens
        // here.
        StructureCollectionDelete structureCollectionDelete = new StructureCollectionDeleteImpl();
        structureCollectionDelete.setId(id);
        structureCollectionDelete.setLoggingEnabled(isLoggingEnabled);
        structureCollection.handleRecord(structureCollectionDelete);
    }

    /**
     * Removes from the collection any items that match the supplied SQL condition.
     * @param sqlCondition - an SQL description of the record(s) to be removed
     * @param isLoggingEnabled if true, reindex information in the collection's change log table will be stored
     */
    public static void deleteMultipleRecords(StructureCollection structureCollection, String sqlCondition, boolean isLoggingEnabled)
    throws PersistenceException {
        // sqlCondition is handed over as given; nothing here inspects or alters it.
        StructureCollectionDeleteMultiple structureCollectionDeleteMultiple = new StructureCollectionDeleteMultipleImpl();
        structureCollectionDeleteMultiple.setCondition(sqlCondition);
        structureCollectionDeleteMultiple.setLoggingEnabled(isLoggingEnabled);
        structureCollection.handleRecord(structureCollectionDeleteMultiple);
    }

    /**
     * Modifies the collection by applying each of the supplied modifications in order.
     * @param structurCollectionModifications - the set of insertions, updates and deletions to be made in the collection
     */
    public static void handleRecords(StructureCollection structureCollection, StructureCollectionModification[] structurCollectionModifications)
    throws PersistenceException {
        // Applied strictly in array order. If one call throws, the exception propagates and the
        // remaining modifications are not attempted. An empty array does nothing, and a null array
        // throws NullPointerException.
        for (StructureCollectionModification structureCollectionModification : structurCollectionModifications) {
            structureCollection.handleRecord(structureCollectionModification);
        }
    }

    /**
     * Returns all of the records in the collection as a closeable iterator.
     * @param structureRecordRetriever Retrieves structure records from a collection.
     * @param sequence a set of required fields for the objects
     * @return a closeable iterator over the objects
     */
    public static CloseableExIterator<StructureRecord, PersistenceException> getAllRecords(StructureRecordRetriever structureRecordRetriever, List<String> sequence)
    throws PersistenceException{
        // Unlike the acceptor overload, this goes through StructureRecordRetrieverHelper.INSTANCE
        // instead of calling the retriever directly.
        return StructureRecordRetrieverHelper.INSTANCE.getRecordIterator(structureRecordRetriever, null, sequence, true);
    }

    /**
     * Returns the records of the collection accepted by the supplied acceptor as a closeable iterator.
     * @param structureRecordRetriever Retrieves structure records from a collection.
     * @param sequence a set of required fields for the objects
     * @param idAcceptor selects which records are returned
     * @return a closeable iterator over the objects
     */
    public static CloseableExIterator<StructureRecord, PersistenceException> getAllRecords(StructureRecordRetriever structureRecordRetriever,
            List<String> sequence, IdAcceptor idAcceptor)
    throws PersistenceException {
        // Same leading null and trailing true as the helper call above; only idAcceptor decides
        // which records appear.
        return structureRecordRetriever.getRecordIterator(null, sequence, idAcceptor, true);
    }
}
