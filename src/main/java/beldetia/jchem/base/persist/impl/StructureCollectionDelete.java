package beldetia.jchem.base.persist.impl;

import beldetia.jchem.base.persist.update.StructureCollectionModification;

/**
 * Deletes the record of an id.
 */
public interface StructureCollectionDelete extends StructureCollectionModification {

    void setId(long id);

    long getId();
}
