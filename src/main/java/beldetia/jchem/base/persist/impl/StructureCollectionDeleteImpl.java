/*
 * Holds the id of the record to delete and a logging flag, false until set;
 * SqlStructureCollectionImpl deletes by this id.
 */
package beldetia.jchem.base.persist.impl;


/**
 * Deletes the record of an id.
 */
public class StructureCollectionDeleteImpl implements StructureCollectionDelete {

    private long id;
    private boolean loggingEnabled;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
