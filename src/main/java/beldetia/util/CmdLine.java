package beldetia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A command line: options by short ("-o") or long ("--output") name, each with its values, and
 * the other arguments.
 */
public class CmdLine {

    /** Up to two values that follow, as long as they do not start with '-'. */
    public static final int OPTIONAL2 = -2;

    private final Map<String, String> longToShort = new HashMap<String, String>();
    private final Map<String, Integer> arity = new HashMap<String, Integer>();
    private final Map<String, List<String>> given = new HashMap<String, List<String>>();
    private final List<String> arguments = new ArrayList<String>();

    /**
     * @param options each a short name, a long name and the number of values (0, 1 or
     *                {@link #OPTIONAL2}), e.g. {"o", "output", -2}
     */
    public CmdLine(Object[][] options) {
        for (Object[] o : options) {
            longToShort.put((String) o[1], (String) o[0]);
            arity.put((String) o[0], (Integer) o[2]);
        }
    }

    /** @throws IllegalArgumentException for an unknown option or a missing value */
    public void parse(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (!a.startsWith("-") || a.length() == 1) {
                arguments.add(a);
                continue;
            }
            String name = a.startsWith("--") ? longToShort.get(a.substring(2)) : a.substring(1);
            if (name == null || !arity.containsKey(name)) {
                throw new IllegalArgumentException("Unknown option: " + a);
            }
            List<String> values = new ArrayList<String>();
            int n = arity.get(name);
            for (int k = 0; k < Math.abs(n) && i + 1 < args.length; k++) {
                if (n < 0 && args[i + 1].startsWith("-")) {
                    break;
                }
                values.add(args[++i]);
            }
            if (n > 0 && values.size() < n) {
                throw new IllegalArgumentException("Option " + a + " needs a value");
            }
            given.put(name, values);
        }
    }

    public boolean isSet(String shortName) {
        return given.containsKey(shortName);
    }

    /** The values of the option, empty if it has none or is not set. */
    public List<String> getValues(String shortName) {
        List<String> v = given.get(shortName);
        return v == null ? new ArrayList<String>() : v;
    }

    /** The first value of the option, or null. */
    public String getValue(String shortName) {
        List<String> v = getValues(shortName);
        return v.isEmpty() ? null : v.get(0);
    }

    /** The arguments that are no options or option values. */
    public List<String> getArguments() {
        return arguments;
    }
}
