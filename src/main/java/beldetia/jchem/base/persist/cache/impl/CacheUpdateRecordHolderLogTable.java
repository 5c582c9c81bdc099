package beldetia.jchem.base.persist.cache.impl;

import beldetia.jchem.base.persist.cache.CacheUpdateRecordHolder;
import beldetia.util.ConnectionHandler;

/**
 * The changes of a table as the rows of its log table.
 */
public class CacheUpdateRecordHolderLogTable implements CacheUpdateRecordHolder {

    private final ConnectionHandler connectionHandler;
    private final String tableName;

    public CacheUpdateRecordHolderLogTable(ConnectionHandler connectionHandler, String tableName) {
        this.connectionHandler = connectionHandler;
        this.tableName = tableName;
    }
}
