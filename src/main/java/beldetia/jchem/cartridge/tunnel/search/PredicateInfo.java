package beldetia.jchem.cartridge.tunnel.search;

import java.io.Serializable;

/**
 * The SQL operator predicate of a scan: the bounds of the operator's value and its flags.
 */
public class PredicateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String start;

    public String stop;

    public int opFlag;
}
