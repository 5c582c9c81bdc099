package beldetia.jchem.base.persist.search;

import beldetia.jchem.base.persist.PersistenceException;

/**
 * A structure as stored (cd_structure) with its chiral flag.
 */
public interface OriginalStructure {

    byte[] getStructure();

    Boolean getChiralFlag() throws PersistenceException;
}
