/*
 * Holds the SQL condition that picks the records to delete and a logging flag;
 * SqlStructureCollectionImpl puts the condition after WHERE as it stands.
 */
package beldetia.jchem.base.persist.impl;


/**
 * Deletes the records that meet an SQL condition.
 */
public class StructureCollectionDeleteMultipleImpl implements StructureCollectionDeleteMultiple {

    private String condition;
    private boolean loggingEnabled;

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
