package beldetia.reaction;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Reaction helpers.
 */
public final class ReactionUtil {

    private ReactionUtil() {
    }

    /**
     * The structures of one kind (flags as in RxnMolecule.getStructure: 0 reactant, 1 product),
     * left to right by their centres; structures without coordinates keep their order.
     */
    public static Molecule[] getStructuresInVisualOrder(RxnMolecule rxn, int type, int flags) {
        int n = type == 0 ? rxn.getReactantCount() : type == 1 ? rxn.getProductCount() : rxn.getAgentCount();
        Molecule[] m = new Molecule[n];
        for (int i = 0; i < n; i++) {
            m[i] = rxn.getStructure(type, i);
        }
        Arrays.sort(m, new Comparator<Molecule>() {
            @Override
            public int compare(Molecule a, Molecule b) {
                return Double.compare(a.calcCenter().x, b.calcCenter().x);
            }
        });
        return m;
    }
}
