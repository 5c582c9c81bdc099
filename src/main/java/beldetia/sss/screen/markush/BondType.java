package beldetia.sss.screen.markush;

/**
 * Bond types of the screens: single '-', double '=', triple '#', aromatic '~' (order 1.5), and
 * NONE for a bond that may be missing.
 */
public enum BondType {
    SINGLE('-', 1f),
    DOUBLE('=', 2f),
    TRIPLE('#', 3f),
    AROMATIC('~', 1.5f),
    NONE(' ', 0f);

    /** The real bond types, in ordinal order. */
    public static final BondType[] ELEMENTARY_BOND_TYPES = {SINGLE, DOUBLE, TRIPLE, AROMATIC};

    private final char symbol;
    private final float order;

    BondType(char symbol, float order) {
        this.symbol = symbol;
        this.order = order;
    }

    public float getBondOrder() {
        return order;
    }

    public char getSymbol() {
        return symbol;
    }

    /** The type of the symbol '-', '=', '#' or '~'. */
    public static BondType valueOf(char c) {
        for (BondType t : ELEMENTARY_BOND_TYPES) {
            if (t.symbol == c) {
                return t;
            }
        }
        throw new IllegalArgumentException("No bond type " + c);
    }

    @Override
    public String toString() {
        return String.valueOf(symbol);
    }
}
