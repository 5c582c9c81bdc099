package beldetia.jchem.base.persist.impl;

import beldetia.jchem.base.persist.update.StructureCollectionModification;
import beldetia.jchem.base.persist.update.StructureRecord;

/**
 * Inserts a record; with returnId the new id is set into the record.
 */
public interface StructureCollectionInsert extends StructureCollectionModification {

    void setStructureRecord(StructureRecord structureRecord, boolean returnId);

    StructureRecord getStructureRecord();

    boolean isReturnId();
}
