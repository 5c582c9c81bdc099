package beldetia.jchem.db;

/**
 * Defaults of the structure table types; index 0 is the default type (molecules).
 */
public final class TableTypeConstants {

    private TableTypeConstants() {
    }

    /** Fingerprint length in ints (16 ints: 512 bits). */
    public static final int[] FP_DEFAULT_LENGTH_IN_INTS = {16};
    /** Longest path (in bonds) that sets fingerprint bits. */
    public static final int[] FP_DEFAULT_PATTERN_LENGTH = {5};
    /** Bits set for each path. */
    public static final int[] FP_DEFAULT_BITS_PER_PATTERN = {2};
}
