/*
 * Parses an option string such as "name:value name2:value2" into values looked up
 * case-insensitively by name. Every public constructor hands off to the five-argument one, which
 * splits the text into items, splits each item at the separator, and checks it against the allowed
 * and repeatable names. The values map, keyed by the upper-cased name, keeps the options in the
 * order they first appeared. The names map keeps the spelling last given for each key so that
 * toString can rebuild the text. The getters all read through key(), and setOptionValue and
 * removeOption update both maps together.
 */
package beldetia.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reading of option values given as text.
 */
public class CxOptions {

    /** Values by option name as given; names are matched case-insensitively. */
    private final Map<String, ArrayList<String>> values = new LinkedHashMap<String, ArrayList<String>>();

    /**
     * Used again by toString to join the items, so the output is split the same way it was read.
     */
    private final String delimiter;

    private final char separator;

    private CxOptions() {
        this(null, null, null, " ", ':');
    }

    /** Options "name:value" separated by white space, any name allowed. */
    public CxOptions(String options) {
        this(null, null, options, " ", ':');
    }

    public CxOptions(String[] allowed, String options) {
        this(allowed, null, options, " ", ':');
    }

    public CxOptions(String[] allowed, String options, String delimiter, char separator) {
        this(allowed, null, options, delimiter, separator);
    }

    /**
     * Options "name{separator}value" split at the delimiter (" " stands for any white space). With
     * allowed names, another name is refused; a name given twice is refused unless repeatable.
     */
    public CxOptions(String[] allowed, String[] repeatable, String options, String delimiter, char separator) {
        this.delimiter = delimiter;
        this.separator = separator;
        if (options == null || options.trim().length() == 0) {
            return;
        }
        // A " " delimiter splits the trimmed text at runs of white space, so "a:1   b:2" gives two
        // items. Any other delimiter is matched literally through Pattern.quote, so "." matches
        // only a dot.
        String[] items = " ".equals(delimiter) ? options.trim().split("\\s+")
                : options.split(java.util.regex.Pattern.quote(delimiter));
        for (String item : items) {
            item = item.trim();
            // Empty items, such as the one between the two commas in "x=1,,y=2" with a ","
            // delimiter, are skipped.
            if (item.length() == 0) {
                continue;
            }
            int pos = item.indexOf(separator);
            String name = pos < 0 ? item : item.substring(0, pos).trim();
            String value = pos < 0 ? "" : item.substring(pos + 1).trim();
            if (allowed != null && find(allowed, name) == null) {
                throw new IllegalArgumentException("Unknown option: " + name);
            }
            String key = key(name);
            // Because the key is upper case, "A:1 a:2" counts as a duplicate and is refused unless
            // the repeatable names contain "a" in any case.
            if (values.containsKey(key) && (repeatable == null || find(repeatable, name) == null)) {
                throw new IllegalArgumentException("Option given more than once: " + name);
            }
            if (!values.containsKey(key)) {
                values.put(key, new ArrayList<String>());
            }
            values.get(key).add(value);
            names.put(key, name);
        }
    }

    /**
     * Java runs field initializers before any constructor body, so this map already exists when
     * the constructor above writes to it.
     */
    private final Map<String, String> names = new LinkedHashMap<String, String>();

    private static String find(String[] names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return n;
            }
        }
        return null;
    }

    private static String key(String name) {
        return name.toUpperCase();
    }

    public String getStringValue(String name) {
        ArrayList<String> list = values.get(key(name));
        // A stored list is never empty, because the constructor and setOptionValue each add a
        // value whenever they create a list, so get(0) is the first value given.
        return list == null ? null : list.get(0);
    }

    public String getStringValue(String name, String defaultValue) {
        String value = getStringValue(name);
        return value == null ? defaultValue : value;
    }

    public char[] getValue(String name) {
        String value = getStringValue(name);
        return value == null ? null : value.toCharArray();
    }

    public boolean getBoolValue(String name, boolean defaultValue) {
        return getBooleanValue(name, getStringValue(name), defaultValue);
    }

    public int getIntValue(String name, int defaultValue) {
        String value = getStringValue(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // The value is already trimmed, so "12" gives 12, while "1.5" or "abc" is reported
            // with the option name.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid value for option " + name + ": " + value
                    + " (integer expected)");
        }
    }

    /** All values of a repeatable option, or null. */
    public ArrayList<String> getValueList(String name) {
        // This is the map's own list, so changes to it change what the other getters return.
        return values.get(key(name));
    }

    public boolean containsOptionName(String name) {
        return values.containsKey(key(name));
    }

    public void setOptionValue(String name, String value) {
        // Replaces every earlier value, including all values of a repeatable option, with this
        // single one.
        ArrayList<String> list = new ArrayList<String>();
        list.add(value);
        values.put(key(name), list);
        names.put(key(name), name);
    }

    public void removeOption(String name) {
        values.remove(key(name));
        names.remove(key(name));
    }

    /** The options in the form they were read. */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ArrayList<String>> e : values.entrySet()) {
            // Each value of a repeatable option is written as a separate name:value item, so "a:1
            // a:2" comes back out as "a:1 a:2". An option read with no value is written as "a:".
            for (String value : e.getValue()) {
                if (sb.length() > 0) {
                    sb.append(delimiter);
                }
                sb.append(names.get(e.getKey())).append(separator).append(value);
            }
        }
        return sb.toString();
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
