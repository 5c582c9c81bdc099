/*
 * Accessor-only description of a target collection: structure type, qualified name, fingerprint
 * layout counts, standardizer settings, duplicate and tautomer filtering flags, cache updater and
 * ID acceptor. TargetCollectionBase reads its collection type and qualified name.
 * isCollectionValidFor is the only method declaring PersistenceException.
 */
package beldetia.jchem.base.persist.search;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureCollectionMdMetaData;
import beldetia.jchem.base.persist.StructureCollectionType;
import beldetia.jchem.base.persist.acceptor.IdAcceptor;
import beldetia.jchem.base.persist.cache.CacheUpdaterType;
import beldetia.util.ConnectionHandler;

public interface TargetCollectionMetaData {

    boolean isCollectionValidFor(ConnectionHandler connectionHandler, boolean isCacheUpdaterSet, String cacheId) throws PersistenceException;

    String[] getAutoCalculatedChemicalTerms();

    String[] getAutoCalculatedChemicalTermsColumns();

    StructureCollectionType getCollectionType();

    String getRepositoryMetaDataUUID();

    String getQualifiedCollectionName();

    boolean isIndexTable();

    String getValidityTimestamp();

    boolean isDuplicateFiltering();

    StructureCollectionMdMetaData getMdMetaData(String searchName);

    int getNumberOfBits();

    int getNumberOfOnes();

    int getNumberOfEdges();

    int getNumberOfStructuralFPColumns();

    int getNumberOfChemicalHashedFPColumns();

    String getStandardizerConfig();

    String getStandardizerQueryConfig();

    boolean isTautomerDuplicateFilteringEnabled();

    String getStructuralKeys();

    boolean isAbsoluteStereo();

    CacheUpdaterType getCacheUpdaterType();

    IdAcceptor getIdAcceptor();
}
