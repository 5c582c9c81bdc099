package beldetia.jchem.db;

/**
 * Names of the molecular descriptor tables of a structure table.
 */
public final class MDTableHandler {

    private MDTableHandler() {
    }

    /** The descriptor table: the structure table's name, "_MD_" and the descriptor's name. */
    public static String getMDTableName(String table, String descriptorName) {
        return table + "_MD_" + descriptorName;
    }
}
