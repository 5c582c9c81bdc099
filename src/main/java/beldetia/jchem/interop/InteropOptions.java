package beldetia.jchem.interop;

/**
 * The table types by name, as options and index parameters give them.
 */
public class InteropOptions {

    private static final String[] TABLE_TYPES = {"molecules", "reactions", "anyStructures", "markush",
        "queryStructures"};

    private InteropOptions() {
    }

    /** The type of a name (any case) or of its number. */
    public static int tableTypeStringToInt(String tableType) {
        for (int i = 0; i < TABLE_TYPES.length; i++) {
            if (TABLE_TYPES[i].equalsIgnoreCase(tableType.trim())) {
                return i;
            }
        }
        try {
            int type = Integer.parseInt(tableType.trim());
            if (type >= 0 && type < TABLE_TYPES.length) {
                return type;
            }
        } catch (NumberFormatException e) {
            // not a number either
        }
        throw new IllegalArgumentException("Unknown table type: " + tableType);
    }

    public static String tableTypeToString(int tableType) {
        if (tableType < 0 || tableType >= TABLE_TYPES.length) {
            throw new IllegalArgumentException("Unknown table type: " + tableType);
        }
        return TABLE_TYPES[tableType];
    }
}
