package beldetia.util;

/**
 * Reading of option values given as text.
 */
public class CxOptions {

    private CxOptions() {
    }

    /**
     * "true" or "false" in any case; null gives the default. Any other value is refused with
     * IllegalArgumentException naming the option.
     */
    public static boolean getBooleanValue(String name, String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        throw new IllegalArgumentException("Invalid value for option " + name + ": " + value
                + " (true or false expected)");
    }
}
