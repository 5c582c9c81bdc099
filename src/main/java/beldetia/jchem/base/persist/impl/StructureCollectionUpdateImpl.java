/*
 * Holds the record to update and the logging flag; handleRecord writes the record's changed values
 * and, with logging on, an Update entry for its id.
 */
package beldetia.jchem.base.persist.impl;

import beldetia.jchem.base.persist.update.StructureRecord;

/**
 * Updates the record of the record's id.
 */
public class StructureCollectionUpdateImpl implements StructureCollectionUpdate {

    private StructureRecord structureRecord;
    private boolean loggingEnabled;

    public void setStructureRecord(StructureRecord structureRecord) {
        this.structureRecord = structureRecord;
    }

    public StructureRecord getStructureRecord() {
        return structureRecord;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
