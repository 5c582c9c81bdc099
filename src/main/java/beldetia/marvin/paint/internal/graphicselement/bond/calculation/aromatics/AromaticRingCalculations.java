/*
 * Finds the aromatic rings once, at construction, from the smallest set of smallest rings of the
 * union graph. A ring is kept only when the bond between each pair of consecutive atoms, including
 * the closing pair of the last and first atom, exists and is aromatic. The bonds of the kept rings
 * go into a shared set. calculateAromaticRingCircles later turns each kept ring into screen
 * coordinates and returns one circle per ring: its center is the mean of the atoms, its radius the
 * smallest distance from that center to an edge line.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.calculation.aromatics;

import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the smallest rings whose bonds are all aromatic; these are drawn with a circle.
 */
public class AromaticRingCalculations {

    private final MoleculeGraph molg;
    private final List<MolAtom[]> rings = new ArrayList<MolAtom[]>();
    private final Set<MolBond> ringBonds = new HashSet<MolBond>();

    public AromaticRingCalculations(MoleculeGraph molg) {
        this.molg = molg;
        MoleculeGraph g = molg.getGraphUnion();
        int[][] sssr = g.getSSSR();
        // The SSSR entries are atom indices in the union graph g, so the atoms are looked up in g
        // and not in molg.
        for (int[] ring : sssr) {
            MolAtom[] atoms = new MolAtom[ring.length];
            List<MolBond> bonds = new ArrayList<MolBond>();
            for (int i = 0; i < ring.length; ++i) {
                atoms[i] = g.getAtom(ring[i]);
            }
            boolean aromatic = true;
            // The loop stops at the first missing or non-aromatic bond. A null bond added to the
            // list at that point is dropped along with the ring.
            for (int i = 0; i < atoms.length && aromatic; ++i) {
                MolBond b = atoms[i].getBondTo(atoms[(i + 1) % atoms.length]);
                aromatic = b != null && b.getType() == MolBond.AROMATIC;
                bonds.add(b);
            }
            if (aromatic) {
                rings.add(atoms);
                ringBonds.addAll(bonds);
            }
        }
    }

    /**
     * Returns the live set held by this object, and not a copy.
     */
    public Set<MolBond> getAromaticRingBonds() {
        return ringBonds;
    }

    /**
     * Returns the circles in screen coordinates: each centered on its ring's atoms, touching the
     * nearest ring bond.
     */
    public List<RingData> calculateAromaticRingCircles(GraphicalPointCalculator gpCalc) {
        List<RingData> result = new ArrayList<RingData>();
        for (MolAtom[] ring : rings) {
            DPoint3[] p = new DPoint3[ring.length];
            double cx = 0, cy = 0;
            boolean selected = true;
            for (int i = 0; i < ring.length; ++i) {
                p[i] = ring[i].getLocation();
                gpCalc.calcGP(p[i]);
                // Dividing each coordinate by the ring size as it is summed leaves cx and cy at
                // the mean position of the ring atoms.
                cx += p[i].x / ring.length;
                cy += p[i].y / ring.length;
                // The circle counts as selected only when every atom of the ring is selected.
                selected &= ring[i].isSelected();
            }
            double r = Double.MAX_VALUE;
            for (int i = 0; i < p.length; ++i) {
                DPoint3 a = p[i], b = p[(i + 1) % p.length];
                double len = a.distance(b);
                if (len > 0) {
                    // This is the distance from the center to the line through a and b, taken as
                    // the absolute cross product divided by the edge length. For a square
                    // (0,0),(2,0),(2,2),(0,2) with center (1,1), the edge from (0,0) to (2,0)
                    // gives |2·(−1) − (−1)·0| / 2 = 1.
                    r = Math.min(r, Math.abs((b.x - a.x) * (a.y - cy) - (a.x - cx) * (b.y - a.y)) / len);
                }
            }
            result.add(new RingData(cx, cy, r, selected));
        }
        return result;
    }
}
