package beldetia.jchem.cartridge.tunnel.search;

import java.io.Serializable;

/**
 * The SQL operator predicate of a scan: the operator, the bounds of its value and its flags.
 */
public class PredicateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Flags of the bounds, as Oracle's ODCIPredInfo gives them: an equality, start and stop included. */
    public static final int EXACT_MATCH = 1;
    public static final int INCLUDE_START = 4;
    public static final int INCLUDE_STOP = 8;

    public String operator;

    public String start;

    public String stop;

    public int opFlag;

    /** Whether the operator's value lies within the bounds (a null bound is no bound). */
    public boolean accepts(double value) {
        boolean exact = (opFlag & EXACT_MATCH) != 0;
        if (start != null && (value < Double.parseDouble(start)
                || value == Double.parseDouble(start) && !exact && (opFlag & INCLUDE_START) == 0)) {
            return false;
        }
        return stop == null || value < Double.parseDouble(stop)
                || value == Double.parseDouble(stop) && (exact || (opFlag & INCLUDE_STOP) != 0);
    }
}
