package beldetia.jchem.db;

/**
 * Names of the helper tables that belong to a structure table.
 */
public class TableInfo {

    private TableInfo() {
    }

    /** The log table of a structure table: its name with "_UL" appended. */
    public static String getLogTableName(String tableName) {
        return tableName + "_UL";
    }
}
