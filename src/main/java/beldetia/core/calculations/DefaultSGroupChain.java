/*
 * Builds the chains of a molecule's superatom groups in two passes over the groups with attachment
 * point 1 or 2, then answers layout questions about one chain. The first pass starts a chain at
 * each group with no linked predecessor. The second walks the groups still unused and marks a
 * chain cyclic when its last group links back to its first. A shared used list keeps each group in
 * at most one chain.
 */
package beldetia.core.calculations;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The chains of superatom S-groups of a molecule: a group whose attachment point 1 bonds to no
 * attachment point 2 of another group starts a chain, which follows attachment point 2 to the
 * next group's point 1. Groups left over lie on rings: each ring is a cyclic chain that starts
 * at its first group in the molecule.
 */
public class DefaultSGroupChain implements SGroupChain {

    /**
     * Groups in sequence order: index 0 is the left end and the last one is the right end.
     */
    private final List<SuperatomSgroup> groups = new ArrayList<SuperatomSgroup>();
    /**
     * Null for an open chain; only the second pass in getChainsOfMolecule sets it.
     */
    private MolBond cyclicBond;
    private CTransform3D transform;

    /** The chains of the molecule's superatom groups with attachment points 1 or 2. */
    public static List<SGroupChain> getChainsOfMolecule(Molecule mol) {
        List<SuperatomSgroup> all = new ArrayList<SuperatomSgroup>();
        for (int i = 0; mol != null && i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            if (sg instanceof SuperatomSgroup) {
                List<Integer> orders = ((SuperatomSgroup) sg).getAttachmentPointOrders();
                // Groups with neither point 1 nor point 2 cannot link into a chain and are left
                // out.
                if (orders.contains(1) || orders.contains(2)) {
                    all.add((SuperatomSgroup) sg);
                }
            }
        }
        List<SGroupChain> chains = new ArrayList<SGroupChain>();
        List<SuperatomSgroup> used = new ArrayList<SuperatomSgroup>();
        for (SuperatomSgroup sg : all) {
            // A group whose predecessor is missing or not a candidate starts an open chain; with
            // A.2 bonded to B.1 and B.2 to C.1, this gives the one chain A, B, C.
            SuperatomSgroup prev = neighbour(sg, 1, 2);
            if (prev == null || !all.contains(prev)) {
                chains.add(follow(sg, all, used));
            }
        }
        // Each group still unused has a predecessor among the candidates, and each walk starts at
        // the first such group in molecule order.
        for (SuperatomSgroup sg : all) {
            if (!used.contains(sg)) {
                DefaultSGroupChain c = follow(sg, all, used);
                SuperatomSgroup last = c.groups.get(c.groups.size() - 1);
                // For a ring A, B, C with C.2 bonded to A.1, the walk from A stops at the already
                // used A, and C's point-2 bond becomes the cyclic bond.
                if (neighbour(last, 2, 1) == sg) {
                    c.cyclicBond = last.getAttachmentPoint(2).getBond();
                }
                chains.add(c);
            }
        }
        return chains;
    }

    private static DefaultSGroupChain follow(SuperatomSgroup first, List<SuperatomSgroup> all,
            List<SuperatomSgroup> used) {
        DefaultSGroupChain c = new DefaultSGroupChain();
        // The walk stops at a missing link, a group outside the candidates or one already used, so
        // a ring is walked only once.
        for (SuperatomSgroup sg = first; sg != null && all.contains(sg) && !used.contains(sg);
                sg = neighbour(sg, 2, 1)) {
            c.groups.add(sg);
            used.add(sg);
        }
        return c;
    }

    /**
     * The group whose attachment point of order "to" the bond at point "from" of sg reaches, or
     * null.
     */
    private static SuperatomSgroup neighbour(SuperatomSgroup sg, int from, int to) {
        AttachmentPoint ap = sg.getAttachmentPoint(from);
        MolBond b = ap == null ? null : ap.getBond();
        if (b == null) {
            return null;
        }
        // Either end of the bond may lie in the other group, so both atoms are tried.
        for (MolAtom a : new MolAtom[] {b.getAtom1(), b.getAtom2()}) {
            Sgroup other = groupOf(a, sg.getParentMolecule());
            if (other instanceof SuperatomSgroup && other != sg) {
                AttachmentPoint oap = ((SuperatomSgroup) other).getAttachmentPoint(to);
                if (oap != null && oap.getBond() == b) {
                    return (SuperatomSgroup) other;
                }
            }
        }
        return null;
    }

    private static Sgroup groupOf(MolAtom a, Molecule mol) {
        // A superatom gives its group directly; any other atom is looked up among the superatom
        // groups that hold it, and the first match wins.
        if (a instanceof SgroupAtom) {
            return ((SgroupAtom) a).getSgroup();
        }
        for (int i = 0; mol != null && i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i) instanceof SuperatomSgroup && mol.getSgroup(i).hasAtom(a)) {
                return mol.getSgroup(i);
            }
        }
        return null;
    }

    /** The chain that holds the group, or null. */
    public static SGroupChain findChainOfSgroup(SuperatomSgroup sg, List<SGroupChain> chains) {
        for (SGroupChain c : chains) {
            if (c.contains(sg)) {
                return c;
            }
        }
        return null;
    }

    public void setTransform(CTransform3D t) {
        transform = t;
    }

    public boolean isRealChain() {
        for (SuperatomSgroup sg : groups) {
            // Any group that is neither an amino acid type nor of class AA, or that is expanded,
            // stops the chain from counting as a sequence.
            if (!(sg instanceof AminoAcidSgroup || "AA".equals(sg.getSuperatomClass())) || sg.isExpanded()) {
                return false;
            }
        }
        return !groups.isEmpty();
    }

    /** Same row: screen heights (molecule heights without a transform) within half a bond. */
    public boolean isInSameLane(SuperatomSgroup a, SuperatomSgroup b) {
        if (!contains(a) || !contains(b)) {
            return false;
        }
        DPoint3 p = a.getSuperAtom().getLocation(), q = b.getSuperAtom().getLocation();
        // With a transform, the tolerance grows with its scale: a scale of -20 gives 10, because
        // the absolute value keeps it positive.
        double tolerance = 0.5;
        if (transform != null) {
            transform.transform(p);
            transform.transform(q);
            tolerance *= Math.abs(transform.getScale());
        }
        return Math.abs(p.y - q.y) < tolerance;
    }

    public boolean isCyclic() {
        return cyclicBond != null;
    }

    public MolBond getCyclicBond() {
        return cyclicBond;
    }

    public SuperatomSgroup getLeftEnd() {
        return groups.get(0);
    }

    public SuperatomSgroup getRightEnd() {
        return groups.get(groups.size() - 1);
    }

    public int getOrder(SgroupAtom a) {
        return groups.indexOf(a.getSgroup());
    }

    public boolean contains(SuperatomSgroup sg) {
        return groups.contains(sg);
    }
}
