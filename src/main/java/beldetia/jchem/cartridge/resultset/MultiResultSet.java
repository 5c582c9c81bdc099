/*
 * Chains result sets in the order they were added. getNextHits draws from the current set until
 * that set returns null, then moves on to the next. dispose disposes every added set.
 */
package beldetia.jchem.cartridge.resultset;

import java.util.ArrayList;
import java.util.List;

/**
 * The hits of several result sets, one after the other.
 */
public class MultiResultSet implements JccResultSet {

    private final List<JccResultSet> sets = new ArrayList<JccResultSet>();

    private int current;

    public void add(JccResultSet set) {
        sets.add(set);
    }

    public int[] getNextHits() throws Exception {
        // Only null moves on to the next set. A non-null empty batch is returned as it is.
        while (current < sets.size()) {
            int[] hits = sets.get(current).getNextHits();
            if (hits != null) {
                return hits;
            }
            current++;
        }
        return null;
    }

    public double[] getDissimilarity() {
        return null;
    }

    public void dispose() throws Exception {
        for (JccResultSet set : sets) {
            set.dispose();
        }
    }
}
