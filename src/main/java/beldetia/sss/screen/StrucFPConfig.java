package beldetia.sss.screen;

import java.util.ArrayList;
import java.util.List;

/**
 * The structural keys of a table: the structures (as text) whose presence sets one bit each of
 * the structural fingerprint.
 */
public class StrucFPConfig {

    private final List<String> molStrings = new ArrayList<String>();
    private boolean queries;

    /**
     * @param molStrings the key structures as text
     * @param queries whether they are read as queries (SMARTS)
     */
    public void setMolStrings(List molStrings, boolean queries) {
        this.molStrings.clear();
        for (Object s : molStrings) {
            this.molStrings.add(s.toString());
        }
        this.queries = queries;
    }

    public List<String> getMolStrings() {
        return molStrings;
    }

    public boolean isQueries() {
        return queries;
    }

    /** The number of ints the structural fingerprint takes. */
    public int getIntCount() {
        return (molStrings.size() + 31) / 32;
    }
}
