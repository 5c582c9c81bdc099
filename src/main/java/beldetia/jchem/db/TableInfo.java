package beldetia.jchem.db;

/**
 * Names of the helper tables that belong to a structure table.
 */
public class TableInfo {

    /** An empty structure, stored in place of one that cannot be read. */
    public static final byte[] EMPTY_STRUCTURE_AS_BYTES = new byte[0];

    private TableInfo() {
    }

    /** The log table of a structure table: its name with "_UL" appended. */
    public static String getLogTableName(String tableName) {
        return tableName + "_UL";
    }
}
