package beldetia.marvin.sketch;

import beldetia.struc.CNode;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * Finding atoms and bonds near a point, and joining a drawn atom onto an existing one.
 */
public class MolJoin {

    private MolJoin() {
    }

    /** Whether a new bond may start at the atom: an attachment point takes only one bond. */
    public static boolean canBeBound(MolAtom a) {
        return a.getAtno() != MolAtom.ATTACHMENT || a.getBondCount() == 0;
    }

    /** The atom nearest to (x, y) within r, or null. */
    public static CNode findNearAtom(MoleculeGraph mol, double x, double y, double r) {
        MoleculeGraph g = mol.getGraphUnion();
        MolAtom best = null;
        double bestd = r * r;
        for (int i = 0; i < g.getAtomCount(); ++i) {
            MolAtom a = g.getAtom(i);
            double dx = a.getX() - x, dy = a.getY() - y;
            double d = dx * dx + dy * dy;
            if (d <= bestd) {
                bestd = d;
                best = a;
            }
        }
        return best;
    }

    /** The bond whose segment passes nearest to (x, y) within r, or null. */
    public static MolBond findNearBond(MoleculeGraph mol, double x, double y, double r) {
        MoleculeGraph g = mol.getGraphUnion();
        MolBond best = null;
        double bestd = r;
        for (int i = 0; i < g.getBondCount(); ++i) {
            MolBond b = g.getBond(i);
            double d = distance(b.getAtom1().getLocation(), b.getAtom2().getLocation(), x, y);
            if (d <= bestd) {
                bestd = d;
                best = b;
            }
        }
        return best;
    }

    /** Distance of (x, y) from the segment p1-p2. */
    static double distance(DPoint3 p1, DPoint3 p2, double x, double y) {
        double dx = p2.x - p1.x, dy = p2.y - p1.y;
        double l2 = dx * dx + dy * dy;
        double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - p1.x) * dx + (y - p1.y) * dy) / l2));
        double ex = p1.x + t * dx - x, ey = p1.y + t * dy - y;
        return Math.sqrt(ex * ex + ey * ey);
    }

    /**
     * Joins atom b onto atom a of the same graph: b's bonds move to a (unless a is already
     * bound to the other atom) and b is removed.
     */
    public static void merge(MoleculeGraph mol, MolAtom a, MolAtom b) {
        if (a == b) {
            return;
        }
        for (int i = b.getBondCount() - 1; i >= 0; --i) {
            MolBond bond = b.getBond(i);
            MolAtom o = bond.getOtherAtom(b);
            mol.removeBond(bond);
            if (o != a && !a.isBoundTo(o)) {
                MolBond nb = bond.getAtom1() == b ? bond.cloneBond(a, o) : bond.cloneBond(o, a);
                mol.add(nb);
            }
        }
        mol.removeAtom(b);
    }
}
