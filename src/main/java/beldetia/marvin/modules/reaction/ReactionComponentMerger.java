/*
 * For the reactants and then the products, sorts the components by the x of their centres and
 * fuses each one into its left neighbour when no plus sign lies between their centres. The fused
 * component is removed from the reaction.
 */
package beldetia.marvin.modules.reaction;

import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fuses the reactants (and the products) that no "+" sign separates: components next to each
 * other from left to right with no "+" between their centres become one.
 */
public final class ReactionComponentMerger {

    private ReactionComponentMerger() {
    }

    public static void mergeRelatedComponents(RxnMolecule rxn, List<DPoint3> plusSigns) {
        for (int type : new int[] {RxnMolecule.REACTANTS, RxnMolecule.PRODUCTS}) {
            List<Molecule> comps = new ArrayList<Molecule>();
            for (int i = 0; i < rxn.getComponentCount(type); i++) {
                comps.add(rxn.getComponent(type, i));
            }
            Collections.sort(comps, new Comparator<Molecule>() {
                @Override
                public int compare(Molecule a, Molecule b) {
                    return Double.compare(a.calcCenter().x, b.calcCenter().x);
                }
            });
            // Walking from right to left keeps i-1 valid after remove(i), so three unseparated
            // components all end in the leftmost one. Centres are read again on each step, so a
            // neighbour that has already absorbed another is compared by its new centre.
            for (int i = comps.size() - 1; i > 0; i--) {
                double left = comps.get(i - 1).calcCenter().x;
                double right = comps.get(i).calcCenter().x;
                boolean separated = false;
                for (DPoint3 p : plusSigns) {
                    // A sign exactly at a centre's x does not separate.
                    separated |= p.x > left && p.x < right;
                }
                if (!separated) {
                    Molecule m = comps.remove(i);
                    for (int j = rxn.getComponentCount(type) - 1; j >= 0; j--) {
                        if (rxn.getComponent(type, j) == m) {
                            rxn.removeComponent(type, j);
                        }
                    }
                    comps.get(i - 1).fuse(m);
                }
            }
        }
    }
}
