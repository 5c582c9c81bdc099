package beldetia.jchem.cartridge;

import beldetia.jchem.cartridge.util.JCartLogger;

import java.sql.Types;

/**
 * Definitions of the miscellaneous columns of the index tables:
 * <ul>
 * <li>cd_structure: The original input structure (its type depends on the
 * structure column type)</li>
 * <li>cd_markush: BLOB</li>
 * <li>cd_smarts: BLOB</li>
 * <li>cd_smiles: smiles</li>
 * <li>cd_formula: formula</li>
 * <li>cd_sortable_formula: sortable formula</li>
 * <li>cd_molweight: molecular weight</li>
 * <li>cd_hash: hash value</li>
 * <li>cd_flags: flags</li>
 * <li>cd_pre_calculated: pre calculated flag</li>
 * <li>cd_invalid: invalid flag, 0 by default</li>
 * <li>cd_timestamp: time stamp</li>
 * </ul>
 */

public class IndexTableStruct {

    private static JCartLogger logger = JCartLogger.getLogger(IndexTableStruct.class);

    /**
     * Lookup table for the definition of the XQ source table (misc. column) and
     * jchem cartridge table columns.
     */
    public static final ColumnDescriptor[] ALL_MISC_COLUMNS = {
        new ColumnDescriptor("cd_markush", Types.BLOB),
        new ColumnDescriptor("cd_smarts", Types.BLOB),
        new ColumnDescriptor("cd_smiles", Types.VARCHAR, 4000),
        new ColumnDescriptor("cd_formula", Types.VARCHAR, 4000),
        new ColumnDescriptor("cd_sortable_formula", Types.VARCHAR, 4000),
        new ColumnDescriptor("cd_molweight", Types.FLOAT),
        new ColumnDescriptor("cd_hash", Types.NUMERIC, 10, null, true),
        new ColumnDescriptor("cd_flags", Types.VARCHAR, 20),
        new ColumnDescriptor("cd_pre_calculated", Types.NUMERIC, 1),
        new ColumnDescriptor("cd_timestamp", Types.DATE),
        new ColumnDescriptor("cd_structure", Types.VARCHAR, 4000),
        new ColumnDescriptor("cd_structure", Types.BLOB),
        new ColumnDescriptor("cd_structure", Types.CLOB),
        new ColumnDescriptor("cd_invalid", Types.NUMERIC, 1, "0", true)
    };

    // Column refs for misc column defs organized by table type and by boolean XQ.
    private static final int BOTH_TABLE = 0;
    /**
     * These are the values of the second entry in each MISC_COLS_BY_TABLETYPE row; BOTH_TABLE (0)
     * matches either flag. Only INDEX_TABLE rows end with 13 (cd_invalid).
     */
    private static final int INDEX_TABLE = 1;
    private static final int JCHEM_TABLE = 2;

    /**
     * Groups column indexes of all columns by table type and by "isJChem" flag.
     * <p> The first column is the id of the table type.
     * <p> The second column refers to the "isJChem" flag if it is 0 it refers
     * every table of the given type independent to the value of the "isJChemTable"
     * flag.
     * <p> If the second column &lt;&gt; 0 then it is 1 of "isJChem" flag is false and
     * 2 if this flag is true. The remaining columns are indexes into
     * {@link #ALL_MISC_COLUMNS}, -1 stands for the structure column.
     */
    public static final int[][] MISC_COLS_BY_TABLETYPE = {
        {2, INDEX_TABLE, 2, 3, 4, 5, 6, 7, 8, -1/*Column type derived from the object type*/, 13},
        {2, JCHEM_TABLE, 2, 3, 4, 5, 6, 7, 8, -1/*Column type derived from the object type*/},
        {0, INDEX_TABLE, 2, 3, 4, 5, 6, 7, 8, -1/*Column type derived from the object type*/, 13},
        {0, JCHEM_TABLE, 2, 3, 4, 5, 6, 7, 8, -1/*Column type derived from the object type*/},
        {1, INDEX_TABLE, 2, 3, 4, 5, 6, 7, 8, -1/*Column type derived from the object type*/, 13},
        {1, JCHEM_TABLE, 2, 3, 4, 5, 6, 7, 8, -1/*Column type derived from the object type*/},
        {3, INDEX_TABLE, 0, 2, 3, 4, 5, 6, 7, 8, 9, -1/*Column type derived from the object type*/, 13},
        {3, JCHEM_TABLE, 0, 2, 3, 4, 5, 6, 7, 8, 9, -1/*Column type derived from the object type*/},
        {4, INDEX_TABLE, 1, 3, 4, 5, 6, 7, 8, -1/*Column type derived from the object type*/, 13},
        {4, JCHEM_TABLE, 1, 3, 4, 5, 6, 7, 8, -1/*Column type derived from the object type*/}
    };

    /**
     * Converts the cartridge structure column type definition to
     * a "MISC" column definition.
     *
     * @return the column definition of the structure column
     */
    private static ColumnDescriptor getStructureColumnDescriptor(int sqlType) {
        // Depends on cd_structure sitting at indices 10, 11 and 12 of ALL_MISC_COLUMNS, so
        // reordering that array changes the result. Other SQL types throw.
        switch (sqlType) {
            case Types.VARCHAR:
                return ALL_MISC_COLUMNS[10];
            case Types.BLOB:
                return ALL_MISC_COLUMNS[11];
            case Types.CLOB:
                return ALL_MISC_COLUMNS[12];
            default:
                throw new UnsupportedOperationException("Unsupported structure column type: " + Integer.toString(sqlType));
        }
    }

    /**
     * Returns an array of misc. column defs for a given type of XQ source table.
     *
     * The structure column depends on <code>structureColumnType</code>;
     * it is marked with -1 in {@link #MISC_COLS_BY_TABLETYPE}.
     *
     * @param tableType The id of the XQ source table.
     *
     * @return The array of the misc. col descriptors.
     */
    public static ColumnDescriptor[] getMiscColumnDefs(int tableType,
            int structureColumnType, boolean isJChemTable) {

        // Each row is laid out as table type, table flag, then column indices, and the first
        // matching row wins. For example, type 2 with isJChemTable false gives 9 descriptors:
        // cd_smiles through cd_pre_calculated, then the structure column, then cd_invalid.
        for (int i = 0; i < MISC_COLS_BY_TABLETYPE.length; i++) {
            int[] colDefIndices = MISC_COLS_BY_TABLETYPE[i];
            if (colDefIndices[0] == tableType
                    && (colDefIndices[1] == BOTH_TABLE
                    || (colDefIndices[1] == (isJChemTable ? JCHEM_TABLE : INDEX_TABLE)))) {

                ColumnDescriptor[] colDefs
                        = new ColumnDescriptor[colDefIndices.length - 2];

                for (int j = 2; j < colDefIndices.length; j++) {
                    int colDefIndex = colDefIndices[j];
                    // Every row contains -1, so an unsupported structureColumnType throws for
                    // every known table type.
                    if (colDefIndex == -1) {
                        colDefs[j - 2] = getStructureColumnDescriptor(structureColumnType);
                    } else {
                        // These are shared instances with public mutable fields, so a change made
                        // through the result affects every later caller.
                        colDefs[j - 2] = ALL_MISC_COLUMNS[colDefIndex];
                    }
                }

                return colDefs;
            }
        }

        // Reached when no row matches both the type and the flag.
        throw new IllegalArgumentException("Unknown table type: " + tableType);
    }
}
