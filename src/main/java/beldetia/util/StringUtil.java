package beldetia.util;

import java.util.Collection;
import java.util.Map;

/**
 * String helpers.
 */
public class StringUtil {

    /** The entries as "key=value" pairs separated by ';'. */
    public static String toSeparatedValues(Collection<Map.Entry<String, Object>> entries) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : entries) {
            sb.append(sb.length() > 0 ? ";" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** Whether the string is null or has no characters. */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
