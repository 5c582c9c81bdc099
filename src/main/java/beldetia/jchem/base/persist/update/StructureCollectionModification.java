package beldetia.jchem.base.persist.update;

/**
 * A change of a structure table; with logging the caches are told of it through the log table.
 */
public interface StructureCollectionModification {

    void setLoggingEnabled(boolean loggingEnabled);

    boolean isLoggingEnabled();
}
