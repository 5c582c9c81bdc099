package beldetia.jchem.db;

public enum StructureFlag {

    /**
     * The character codes are written to the database and read back by fromChar, so each must stay
     * unique and unchanged.
     */
    MARKUSH('m'), 

    NO_RING_INFO_IN_FP('r'),

    CHIRAL('c'), 

    REACTION_MAPPING_INCOMPLETE('i'),

    SMILES_CONTAINS_SMARTS('s'),

    DAYLIGHT_MODE('D');


    private final char code;

    private StructureFlag(char code) {
        this.code = code;
    }

    public static StructureFlag fromChar(char c) {
        for (StructureFlag flag : values()) {
            if (c == flag.code) {
                return flag;
            }
        }
        throw new IllegalArgumentException("Flag is not supported in database: " + c);
    }

    public char toChar() {
        return code;
    }

    /**
     * Returns bit mask for this flag in structure table's flag column.
     * @return bit mask (power of 2)
     */
    int bitMask() {
        return 1 << ordinal();
    }
}
