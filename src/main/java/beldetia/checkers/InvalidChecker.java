package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

/**
 * Stands in a checker configuration for an entry that names no known checker: it finds nothing
 * and is not valid, so that a configuration holding one can be shown as faulty.
 */
public class InvalidChecker extends AbstractStructureChecker {

    private final String token;

    public InvalidChecker(String token) {
        super(null);
        this.token = token;
    }

    /** The configuration entry that named no checker. */
    public String getToken() {
        return token;
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        return null;
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
