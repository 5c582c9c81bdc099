package beldetia.jchem.base.persist.impl;

import beldetia.jchem.base.persist.update.StructureCollectionModification;

/**
 * Deletes the records that meet an SQL condition.
 */
public interface StructureCollectionDeleteMultiple extends StructureCollectionModification {

    void setCondition(String condition);

    String getCondition();
}
