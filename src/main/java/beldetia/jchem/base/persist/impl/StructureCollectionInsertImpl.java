/*
 * Holds the record to insert, whether the caller wants the new id back in that record, and the
 * logging flag that handleRecord checks after the insert.
 */
package beldetia.jchem.base.persist.impl;

import beldetia.jchem.base.persist.update.StructureRecord;

/**
 * Inserts a record; with returnId the new id is set into the record.
 */
public class StructureCollectionInsertImpl implements StructureCollectionInsert {

    private StructureRecord structureRecord;
    /**
     * When false, handleRecord inserts a clone, so the caller's record gets no id or time stamp.
     */
    private boolean returnId;
    private boolean loggingEnabled;

    public void setStructureRecord(StructureRecord structureRecord, boolean returnId) {
        this.structureRecord = structureRecord;
        this.returnId = returnId;
    }

    public StructureRecord getStructureRecord() {
        return structureRecord;
    }

    public boolean isReturnId() {
        return returnId;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
