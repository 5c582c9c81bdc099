package beldetia.marvin.io.formats.name.nameexport;

/**
 * Character tests of the name export.
 */
public class Util {

    /** Whether c is an ASCII digit. */
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
