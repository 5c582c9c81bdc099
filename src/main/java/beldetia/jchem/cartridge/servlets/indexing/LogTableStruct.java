/*
 * Lists the three columns of an index table's update log table as column descriptors.
 */
package beldetia.jchem.cartridge.servlets.indexing;

import beldetia.jchem.cartridge.ColumnDescriptor;

import java.sql.Types;

/**
 * The columns of an index table's update log table.
 */
public final class LogTableStruct {

    /**
     * The cache_id width of 32 fits the 32-character ids that CacheIdManagement.getCacheId gives.
     */
    public static final ColumnDescriptor[] columns = {
        new ColumnDescriptor("update_id", Types.NUMERIC, 10, null, true),
        new ColumnDescriptor("update_info", Types.VARCHAR, 120),
        new ColumnDescriptor("cache_id", Types.VARCHAR, 32)
    };

    /**
     * Holds only the constant, so no instances are made.
     */
    private LogTableStruct() {
    }
}
