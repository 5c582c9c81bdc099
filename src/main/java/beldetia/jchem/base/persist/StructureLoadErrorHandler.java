package beldetia.jchem.base.persist;

/**
 * Told of each structure that could not be loaded into a cache.
 */
public interface StructureLoadErrorHandler {

    void handleStructureLoadingError(StructureCollectionType type, int id, Exception e) throws Exception;
}
