package beldetia.jchem.base.persist;

import beldetia.jchem.base.persist.update.StructureCollectionModification;

/**
 * A structure table that takes changes: inserts, updates and deletes.
 */
public interface StructureCollection {

    void handleRecord(StructureCollectionModification modification) throws PersistenceException;
}
