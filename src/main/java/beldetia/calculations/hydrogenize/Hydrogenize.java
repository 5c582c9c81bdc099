package beldetia.calculations.hydrogenize;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * Converts implicit hydrogens to explicit hydrogen atoms and back.
 */
public final class Hydrogenize {

    private Hydrogenize() {
    }

    /**
     * Adds an explicit H atom for each implicit hydrogen. With coordinates, the new atoms are
     * placed one bond length from their atom, away from its other neighbours.
     */
    public static void convertImplicitHToExplicit(MoleculeGraph mol) {
        MolAtom[] atoms = mol.getAtomArray();
        for (MolAtom a : atoms) {
            int h = a.getImplicitHcount();
            int nb = a.getBondCount();
            for (int k = 0; k < h; k++) {
                MolAtom hAtom = new MolAtom(1);
                if (mol.getDim() > 0) {
                    double sx = 0, sy = 0;
                    for (int j = 0; j < nb; j++) {
                        sx += a.getLigand(j).getX() - a.getX();
                        sy += a.getLigand(j).getY() - a.getY();
                    }
                    double angle = (sx == 0 && sy == 0 ? 0 : Math.atan2(-sy, -sx)) + (k - (h - 1) / 2.0) * Math.PI / 3;
                    // at a wedged centre the H goes where the wedges read as before (the implicit H at
                    // the atom): the next angle, 30 degrees a step each way, with the same signed volume
                    double v = volume(a, 0, 0, 0);
                    for (int t = 1; t < 12 && v * volume(a, Math.cos(angle), Math.sin(angle), 0) < 0; t++) {
                        angle += (t % 2 == 1 ? t : -t) * Math.PI / 6;
                    }
                    hAtom.setXYZ(a.getX() + 1.1 * Math.cos(angle), a.getY() + 1.1 * Math.sin(angle), a.getZ());
                }
                // in the atom's own graph: an R-group member's atom gets its H in the member
                (a.getParent() == null ? mol : a.getParent()).add(hAtom);
                mol.add(new MolBond(a, hAtom));
                hAtom.setImplicitHcount(0);
            }
            a.valenceCheck();
        }
    }

    /** Whether one of a's three bonds is a wedge of a's own (from a). */
    private static boolean wedged(MolAtom a) {
        return a.getBond(0).getStereo1(a) + a.getBond(1).getStereo1(a) + a.getBond(2).getStereo1(a) != 0;
    }

    /**
     * The signed volume of the unit vectors from a to its three neighbours, raised by their wedges
     * from a (else hashes to a from them), and the point (x, y, z), z the elevation of a wedge of a's own (a removed H's);
     * 0 where a has no wedge or other than three neighbours.
     */
    private static double volume(MolAtom a, double x, double y, double z) {
        if (a.getBondCount() != 3) {
            return 0;
        }
        double[][] m = new double[3][];
        boolean own = z != 0 || wedged(a);
        for (int j = 0; j < 3; j++) {
            // without a wedge of its own, a hash whose narrow end is at the neighbour (CDK reads it inverted)
            int w = own ? a.getBond(j).getStereo1(a) : a.getBond(j).getStereo1(a.getLigand(j)) & MolBond.STEREO1_DOWN;
            double dx = a.getLigand(j).getX() - a.getX(), dy = a.getLigand(j).getY() - a.getY(), d = Math.hypot(dx, dy);
            m[j] = new double[] {dx / d - x, dy / d - y,
                (w == MolBond.STEREO1_UP ? 1 : w == MolBond.STEREO1_DOWN ? -1 : 0) - z};
        }
        return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
            + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
    }

    /**
     * Removes the explicit hydrogens as {@link #convertExplicitHToImplicit(MoleculeGraph)} does,
     * and the further kinds that f names: 1 (or any set of bits holding it, e.g. 16383 for all)
     * also removes deuterium and tritium (their neighbours get plain implicit hydrogens); f = 0
     * removes the plain ones only.
     */
    public static void convertExplicitHToImplicit(MoleculeGraph mol, int f) {
        for (MolAtom a : mol.getAtomArray()) {
            if (a.getAtno() == 1 && a.getMassno() != 0 && (f & 1) != 0 && a.getCharge() == 0
                    && a.getBondCount() == 1 && a.getLigand(0).getAtno() != 1) {
                removeHydrogen(mol, a);
            }
        }
        convertExplicitHToImplicit(mol);
    }

    /**
     * Removes the plain explicit hydrogens (no isotope, no charge, one bond to a heavy atom);
     * their neighbours get them back as implicit hydrogens.
     */
    public static void convertExplicitHToImplicit(MoleculeGraph mol) {
        for (MolAtom a : mol.getAtomArray()) {
            if (a.getAtno() == 1 && a.getMassno() == 0 && a.getCharge() == 0 && a.getBondCount() == 1
                    && a.getLigand(0).getAtno() != 1) {
                removeHydrogen(mol, a);
            }
        }
    }

    /**
     * Removes the hydrogen atom a, bonded to one atom, which gets it back as an implicit hydrogen; a
     * stereocentre whose only wedge was the H's keeps its configuration by a wedge on a free bond.
     */
    public static void removeHydrogen(MoleculeGraph mol, MolAtom a) {
        MolAtom n = a.getLigand(0);
        // the H's wedge from the centre, or a hash from the H (CDK reads it as from the centre)
        int w = a.getBond(0).getStereo1(a) == MolBond.STEREO1_DOWN ? MolBond.STEREO1_DOWN
                : a.getBond(0).getStereo1(n);
        int st = a.getBond(0).getFlags() & MolBond.STEREO1_MASK;
        double dx = a.getX() - n.getX(), dy = a.getY() - n.getY(), d = Math.hypot(dx, dy);
        n.getImplicitHcount();
        mol.removeAtom(a);
        n.valenceCheck();
        // a wavy bond to the H (its double bond of either configuration) leaves that double bond either
        for (int j = 0; st == MolBond.STEREO1_MASK && j < n.getBondCount(); j++) {
            if (n.getBond(j).getType() == MolBond.DOUBLE) {
                n.getBond(j).setFlags(MolBond.STEREO1_MASK, MolBond.STEREO1_MASK);
            }
        }
        // a centre whose only wedge was the H's gets one on a free bond (the one that tells it
        // best) that reads as the H's did, with the H implicit; a wedge of another atom goes with the H
        double v = w == 0 || w == MolBond.STEREO1_MASK || d == 0 ? 0
                : volume(n, dx / d, dy / d, w == MolBond.STEREO1_UP ? 1 : -1);
        if (v != 0 && !wedged(n) && stereo(n)) {
            MolBond best = null;
            double u = 0;
            for (int j = 0; j < 3; j++) {
                MolBond b = n.getBond(j);
                if (b.getFlags() == MolBond.SINGLE) {
                    if (b.getAtom1() != n) {
                        b.swap();
                    }
                    b.setFlags(MolBond.STEREO1_UP);
                    double t = volume(n, 0, 0, 0);
                    b.setFlags(MolBond.SINGLE);
                    if (Math.abs(t) > Math.abs(u)) {
                        best = b;
                        u = t;
                    }
                }
            }
            if (best != null) {
                best.setFlags(MolBond.SINGLE | (u * v > 0 ? MolBond.STEREO1_UP : MolBond.STEREO1_DOWN));
            }
        }
    }

    /**
     * Whether a may be a stereocentre: it is none where it keeps another plain H (a CH3 or CH2), or two of its
     * neighbours are alike end groups (the methyls of an isopropyl).
     */
    private static boolean stereo(MolAtom a) {
        for (int j = 0; j < a.getBondCount(); j++) {
            String e = end(a.getLigand(j));
            for (int k = j + 1; e != null && k < a.getBondCount(); k++) {
                if (e.equals(end(a.getLigand(k)))) {
                    return false;
                }
            }
        }
        return plainH(a) < 2;
    }

    /** The atom's implicit and plain explicit hydrogens (no isotope, no charge). */
    private static int plainH(MolAtom a) {
        int h = a.getImplicitHcount();
        for (int j = 0; j < a.getBondCount(); j++) {
            MolAtom b = a.getLigand(j);
            h += b.getAtno() == 1 && b.getMassno() == 0 && b.getCharge() == 0 ? 1 : 0;
        }
        return h;
    }

    /**
     * An end group's symbol (element, R-group number or alias), isotope, charge, plain H count and other H (D);
     * null where it has another heavy neighbour or an attachment point.
     */
    private static String end(MolAtom b) {
        String s = "";
        for (int j = 0; j < b.getBondCount(); j++) {
            MolAtom c = b.getLigand(j);
            boolean other = c.getAtno() == 1 && (c.getMassno() != 0 || c.getCharge() != 0);
            s += other ? " " + c.getMassno() + "/" + c.getCharge() : "";
        }
        return b.getBondCount() - b.getExplicitHcount() + Integer.bitCount(b.getAttach()) > 1 ? null
                : b.getSymbol() + " " + b.getMassno() + " " + b.getCharge() + " " + plainH(b) + s;
    }

    /**
     * Removes the explicit hydrogens as convertExplicitHToImplicit does; flags 0 means plain
     * hydrogens only (isotopes and charged ones stay), which is the only kind it removes.
     */
    public static void removeHAtoms(MoleculeGraph mol, int flags) {
        convertExplicitHToImplicit(mol);
    }
}
