/*
 * Declares an update carrying the record whose id selects the row and whose changed values are
 * written.
 */
package beldetia.jchem.base.persist.impl;

import beldetia.jchem.base.persist.update.StructureCollectionModification;
import beldetia.jchem.base.persist.update.StructureRecord;

/**
 * Updates the record of the record's id.
 */
public interface StructureCollectionUpdate extends StructureCollectionModification {

    void setStructureRecord(StructureRecord structureRecord);

    StructureRecord getStructureRecord();
}
