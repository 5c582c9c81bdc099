package beldetia.marvin.io.formats.name.nameexport;

/**
 * The settings of the next naming: its time limit and the format options it was asked with.
 */
public class Options {

    /** The time limit in seconds (0: none). */
    public static int timeout = 0;
    /** The format options ("t": traditional full names). */
    static String optionString = "";

    /** The options of a naming from the current settings. */
    public static S2NOptions create() {
        S2NOptions o = new S2NOptions();
        o.traditionalFullNames = optionString != null && optionString.indexOf('t') >= 0;
        return o;
    }
}
