package beldetia.sss.search;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;

/**
 * A search with plug-in comparators ({@link MolComparator}): those useful for the current query
 * and target are asked per atom pair, inside CDK's atom matching, and per hit prefix.
 */
public class StructureSearch extends Search {

    private final List<MolComparator> comparators = new ArrayList<MolComparator>();
    private final List<MolComparator> active = new ArrayList<MolComparator>();

    public void addComparator(MolComparator c) {
        comparators.add(c);
    }

    /** Tells the comparators the current molecules and keeps the useful ones. */
    protected void prepareComparators() {
        active.clear();
        for (MolComparator c : comparators) {
            c.setQuery(query);
            c.setTarget(target);
            if (c.isUseful(query, target, this)) {
                active.add(c);
            }
        }
    }

    @Override
    QueryAtom queryAtom(final int index, Expr e) {
        return new QueryAtom(e) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean matches(IAtom atom) {
                if (!super.matches(atom)) {
                    return false;
                }
                for (MolComparator c : active) {
                    if (!c.compareAtoms(index, atom.getIndex())) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /** Whether every prefix of the hit (query atoms in index order) satisfies the comparators. */
    protected boolean acceptHit(int[] hit) {
        if (active.isEmpty()) {
            return true;
        }
        int[] internal = new int[hit.length];
        for (int i = 0; i < hit.length; i++) {
            internal[i] = hit[i] + 1;
        }
        for (int len = 1; len <= hit.length; len++) {
            for (MolComparator c : active) {
                if (!c.compareHit(internal, len)) {
                    return false;
                }
            }
        }
        return true;
    }
}
