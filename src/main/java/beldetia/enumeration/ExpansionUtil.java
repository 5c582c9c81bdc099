package beldetia.enumeration;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of Markush expansion: which R-group definitions the root reaches, whether a
 * structure has repeating units or link nodes to expand, and the substitution of an R-atom by an
 * R-group member.
 */
public final class ExpansionUtil {

    private ExpansionUtil() {
    }

    /** The indexes of the R-group definitions reachable from the root through R-atoms. */
    public static Set<Integer> getReferencedRgroupIndexes(RgMolecule mol) {
        Set<Integer> reached = new LinkedHashSet<Integer>();
        List<Molecule> todo = new ArrayList<Molecule>();
        todo.add(mol.getRoot());
        for (int k = 0; k < todo.size(); k++) {
            for (MolAtom a : todo.get(k).getAtomArray()) {
                int index = a.getAtno() == MolAtom.RGROUP ? mol.findRgroupIndex(a.getRgroup()) : -1;
                if (index >= 0 && reached.add(index)) {
                    for (int j = 0; j < mol.getRgroupMemberCount(index); j++) {
                        todo.add(mol.getRgroupMember(index, j));
                    }
                }
            }
        }
        return reached;
    }

    /** The root and the R-group members, or the molecule itself. */
    static List<Molecule> fragments(Molecule m) {
        List<Molecule> l = new ArrayList<Molecule>();
        if (m instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) m;
            l.add(rg.getRoot());
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    l.add(rg.getRgroupMember(i, j));
                }
            }
        } else {
            l.add(m);
        }
        return l;
    }

    /** Whether a fragment has a repeating unit that is no polymer (a frequency range). */
    public static boolean containsRepeatingUnit(Molecule m) {
        for (Molecule f : fragments(m)) {
            for (Sgroup sg : f.getSgroupArray()) {
                if (sg instanceof RepeatingUnitSgroup && !PolymerUtil.isPolymerSgroup(sg)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether an atom repeats in a link node (more than one repetition). */
    public static boolean containsLinkNode(Molecule m) {
        for (Molecule f : fragments(m)) {
            for (MolAtom a : f.getAtomArray()) {
                if (a.getMaxRepetitions() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The member atom that bonds at the attachment point of the order (1, 2): the atom with that
     * attachment bit, or the neighbour of an attachment point atom of that order; null if none.
     */
    public static MolAtom getAttachmentAtom(Molecule member, int order) {
        for (MolAtom a : member.getAtomArray()) {
            if (a.getAtno() != MolAtom.ATTACHMENT && order <= 2 && (a.getAttach() & order) != 0) {
                return a;
            }
            if (a.getAtno() == MolAtom.ATTACHMENT && a.getAttach() == order && a.getBondCount() > 0) {
                return a.getLigand(0);
            }
        }
        return null;
    }

    /**
     * Replaces the R-atom of the structure by a copy of the member: each bond of the R-atom goes
     * to the member atom at the attachment point of the bond's ligand order (a member that marks
     * none attaches by its first atom). The copy is placed at the R-atom, turned away from its
     * first neighbour; its attachment points are dropped and the hydrogens counted again. A centre
     * at an attachment keeps the configuration that its drawing gives with the ligand in its free side.
     *
     * @return the atoms of the copy now in the structure
     */
    public static MolAtom[] substitute(Molecule structure, MolAtom rAtom, Molecule member) {
        return substitute(structure, rAtom, member, null);
    }

    /**
     * {@link #substitute(Molecule, MolAtom, Molecule)} for an R-atom that stands for two R-atoms (a bridge): places holds
     * (x, y) of the R-atom that each bond was drawn to, in the ligand order. Each ligand keeps the configurations that its
     * drawing gives with the member atom in that place: a centre, and a double bond out of a ring that only the R-atom closes.
     * The member is drawn to the structure's median bond, and one on one atom is laid out as the ring that it closes there.
     */
    public static MolAtom[] substitute(Molecule structure, MolAtom rAtom, Molecule member, double[] places) {
        Molecule copy = member.cloneMolecule();
        copy.ungroupSgroups();
        MolAtom first = getAttachmentAtom(copy, 1);
        if (first == null && copy.getAtomCount() > 0) {
            first = copy.getAtom(0);
        }
        MolBond[] bonds = new MolBond[rAtom.getBondCount()];
        MolAtom[] targets = new MolAtom[bonds.length];
        for (int i = 0; i < bonds.length; i++) {
            bonds[i] = rAtom.getBond(i);
        }
        // the bonds go on in the ligand order, whatever the order of the R-atom's bonds
        java.util.Arrays.sort(bonds, (b1, b2) -> rAtom.getLigandOrder(b1.getOtherAtom(rAtom)) - rAtom.getLigandOrder(b2.getOtherAtom(rAtom)));
        for (int i = 0; i < bonds.length; i++) {
            // a ligand bound twice (a bridge of two R-atoms on one atom) takes the next order with its second bond
            MolAtom ligand = bonds[i].getOtherAtom(rAtom);
            MolAtom t = getAttachmentAtom(copy, rAtom.getLigandOrder(ligand) + (i > 0 && bonds[i - 1].getOtherAtom(rAtom) == ligand ? 1 : 0));
            targets[i] = t != null ? t : first;
        }
        if (places != null && onOneAtom(rAtom, bonds) && targets[0] != targets[1]) {
            // a member on one atom (a bridge's) laid out as the ring that it closes there
            MolAtom ring = new MolAtom(6);
            copy.add(ring);
            copy.add(new MolBond(ring, targets[0]));
            copy.add(new MolBond(ring, targets[1]));
            beldetia.calculations.clean.Cleaner.clean(copy, 2, null);
            copy.removeAtom(ring);
        }
        // a bridge's member drawn to the structure's scale: its median bond as long as the structure's
        double scaffold = places != null ? medianBond(structure) : 0, own = places != null ? medianBond(copy) : 0;
        for (int i = 0; i < copy.getAtomCount() && scaffold > 0 && own > 0; i++) {
            copy.getAtom(i).setXY(copy.getAtom(i).getX() * scaffold / own, copy.getAtom(i).getY() * scaffold / own);
        }
        if (first != null) {
            place(structure, copy, first, rAtom, bonds, targets, places);
        }
        for (MolAtom a : copy.getAtomArray()) {
            if (a.getAtno() == MolAtom.ATTACHMENT) {
                copy.removeAtom(a);
            }
        }
        for (MolAtom a : copy.getAtomArray()) {
            a.setAttach(0);
        }
        MolAtom[] added = copy.getAtomArray();
        structure.fuse(copy);
        for (int i = 0; i < bonds.length && first != null; i++) {
            MolAtom ligand = bonds[i].getOtherAtom(rAtom);
            if (!ligand.isBoundTo(targets[i]) && ligand != targets[i]) {
                structure.add(bonds[i].cloneBond(ligand, targets[i]));
            }
        }
        structure.removeAtom(rAtom);
        structure.valenceCheck();
        for (int i = 0; i < bonds.length && first != null; i++) {
            keepParity(structure, targets[i], bonds[i].getOtherAtom(rAtom));
        }
        for (int i = 0; i < bonds.length && first != null && places != null; i++) {
            // a ligand's centre with each of its member atoms in its R-atom's place, read once (a second read would take the
            // wedges that the first turned)
            MolAtom ligand = bonds[i].getOtherAtom(rAtom);
            if (i > 0 && bonds[i - 1].getOtherAtom(rAtom) == ligand) {
                continue;
            }
            List<MolAtom> moved = new ArrayList<MolAtom>();
            List<double[]> to = new ArrayList<double[]>();
            for (int j = 0; j < bonds.length; j++) {
                if (bonds[j].getOtherAtom(rAtom) == ligand) {
                    moved.add(targets[j]);
                    to.add(new double[] {places[2 * j], places[2 * j + 1]});
                }
            }
            keepParity(structure, ligand, moved, to);
        }
        return added;
    }

    /**
     * Puts the member in place of the R-atom of the structure ({@link #substitute}); with clean,
     * the structure is laid out again in 2D.
     */
    public static void insertRgroupMember(Molecule structure, MolAtom rAtom, Molecule member, boolean clean) {
        substitute(structure, rAtom, member);
        if (clean) {
            beldetia.calculations.clean.Cleaner.clean(structure, 2);
        }
    }

    /**
     * Gives the member atom the configuration that its wedges give with the ligand in its free side
     * (away from its other neighbours), wherever the scaffold has the ligand.
     */
    private static void keepParity(Molecule structure, MolAtom atom, MolAtom ligand) {
        double[] free = freeSide(atom, ligand);
        // neighbours evenly round leave no free side: the ligand at the centre, as CDK reads an implicit H
        double f = Math.hypot(free[0], free[1]) < 0.01 ? 0 : 1;
        keepParity(structure, atom, java.util.Arrays.asList(ligand), java.util.Arrays.asList(new double[] {atom.getX() + f * free[0], atom.getY() + f * free[1]}));
    }

    /** Gives the centre the configuration that its wedges give with its neighbours moved to their places (x, y). */
    private static void keepParity(Molecule structure, MolAtom centre, List<MolAtom> neighbours, List<double[]> places) {
        double[] xy = new double[2 * neighbours.size()];
        for (int i = 0; i < xy.length / 2; i++) {
            xy[2 * i] = neighbours.get(i).getX();
            xy[2 * i + 1] = neighbours.get(i).getY();
            neighbours.get(i).setXY(places.get(i)[0], places.get(i)[1]);
        }
        int[] parities = new int[structure.getAtomCount()];
        parities[structure.indexOf(centre)] = structure.getParity(structure.indexOf(centre));
        for (int i = 0; i < xy.length / 2; i++) {
            neighbours.get(i).setXY(xy[2 * i], xy[2 * i + 1]);
        }
        structure.setParity(parities);
    }

    /** The sum of the unit vectors from the atom's neighbours to it, but for the ligand and attachment point atoms. */
    private static double[] freeSide(MolAtom atom, MolAtom ligand) {
        double[] f = new double[2];
        for (int j = 0; j < atom.getBondCount(); j++) {
            MolAtom n = atom.getLigand(j);
            double d = Math.hypot(n.getX() - atom.getX(), n.getY() - atom.getY());
            f[0] -= n == ligand || n.getAtno() == MolAtom.ATTACHMENT || d == 0 ? 0 : (n.getX() - atom.getX()) / d;
            f[1] -= n == ligand || n.getAtno() == MolAtom.ATTACHMENT || d == 0 ? 0 : (n.getY() - atom.getY()) / d;
        }
        return f;
    }

    /**
     * Moves the copy so that the atom stands at the R-atom, its free side (away from its other neighbours) turned to
     * the first ligand, or turned by steps of 15 degrees from there where it stands clearer (clearance: further
     * from the structure's atoms and bonds, up to a bond length, crossing none, and keeping the configurations). A copy with
     * a second attachment atom stands where both attachment atoms are a bond length from their ligands; where no turn meets
     * every rule so, standing 1 clear, its attachment atoms' midpoint may stand at its ligands', moved across their line,
     * turned (and mirrored where no bond is wedged) where it stands clearest.
     */
    private static void place(Molecule structure, Molecule copy, MolAtom atom, MolAtom rAtom, MolBond[] bonds, MolAtom[] targets, double[] places) {
        double[] free = freeSide(atom, null);
        double fx = free[0], fy = free[1], turn = 0;
        if (bonds.length > 0 && Math.hypot(fx, fy) > 0.01) {
            MolAtom ligand = bonds[0].getOtherAtom(rAtom);
            turn = Math.atan2(ligand.getY() - rAtom.getY(), ligand.getX() - rAtom.getX()) - Math.atan2(fy, fx);
        }
        MolAtom[] atoms = copy.getAtomArray();
        double[] x = new double[atoms.length], y = new double[atoms.length];
        for (int i = 0; i < atoms.length; i++) {
            x[i] = atoms[i].getX() - atom.getX();
            y[i] = atoms[i].getY() - atom.getY();
        }
        int first = -1, second = -1;
        for (int i = bonds.length - 1; i >= 0; i--) {
            first = targets[i] == atom ? i : first;
            second = targets[i] != atom ? i : second;
        }
        // a second attachment atom: the copy turned on either side of its ligands, else moved across their line, turned and
        // mirrored where no bond is wedged
        int ways = first >= 0 && second >= 0 ? 2 : 1, s = second < 0 ? 0 : copy.indexOf(targets[second]), mirrors = 2;
        for (MolBond b : copy.getBondArray()) {
            mirrors = (b.getFlags() & MolBond.STEREO1_MASK) != 0 ? 1 : mirrors;
        }
        // the ligands whose configuration was drawn: a wedge at them (but at the one atom of a bridge's R-atoms, whose centre
        // the bridge keeps), or a double bond out of a ring (but for one that only a bridge's R-atom closes)
        boolean[] drawn = new boolean[bonds.length];
        boolean shared = onOneAtom(rAtom, bonds);
        for (int i = 0; i < bonds.length; i++) {
            MolAtom l = bonds[i].getOtherAtom(rAtom);
            for (int j = 0; j < l.getBondCount(); j++) {
                MolBond b = l.getBond(j);
                drawn[i] |= b.getStereo1(l) != 0 && !shared || b.getType() == 2 && !inRing(b, places != null ? rAtom : null);
            }
        }
        int n = ways > 1 ? 24 * (ways + 7 * mirrors) : 24;
        double best = -Double.MAX_VALUE;
        int bestK = 0;
        for (int k = 0; k <= n; k++) {
            // the copy moved off its ligands' bond lengths only where no turn with them meets every rule, standing 1 clear
            k = k == 24 * ways && best > 1 ? n : k;
            int w = k == n ? bestK : k, v = w - 24 * ways, m = v >= 0 && v % mirrors == 1 ? -1 : 1;
            double t = turn + (v < 0 ? w / ways : v / mirrors % 24) * Math.PI / 12, cos = Math.cos(t), sin = Math.sin(t);
            double ox = rAtom.getX(), oy = rAtom.getY();
            if (v >= 0) {
                // the attachment atoms' midpoint at the ligands', moved by up to three half bond lengths across their line
                MolAtom l0 = bonds[first].getOtherAtom(rAtom), l1 = bonds[second].getOtherAtom(rAtom);
                double lx = l1.getX() - l0.getX(), ly = l1.getY() - l0.getY();
                double h = (v / (24 * mirrors) - 3) * Math.hypot(l0.getX() - ox, l0.getY() - oy) / 2 / Math.hypot(lx, ly);
                ox = (l0.getX() + l1.getX() - x[s] * cos + m * y[s] * sin) / 2 - h * ly;
                oy = (l0.getY() + l1.getY() - x[s] * sin - m * y[s] * cos) / 2 + h * lx;
            } else if (ways > 1) {
                // the atom a bond length from its ligand, and the second attachment atom from the second ligand
                MolAtom l0 = bonds[first].getOtherAtom(rAtom), l1 = bonds[second].getOtherAtom(rAtom);
                double r0 = Math.hypot(l0.getX() - ox, l0.getY() - oy), r1 = Math.hypot(l1.getX() - ox, l1.getY() - oy);
                double cx = l1.getX() - x[s] * cos + y[s] * sin - l0.getX(), cy = l1.getY() - x[s] * sin - y[s] * cos - l0.getY();
                double c = Math.hypot(cx, cy), a = c < 0.1 ? 0 : (c * c + r0 * r0 - r1 * r1) / (2 * c);
                if (c < 0.1) {
                    // the attachment atoms as far apart as the ligands (the circles all but meet): each across their line
                    cx = l1.getX() - l0.getX();
                    cy = l1.getY() - l0.getY();
                    c = Math.hypot(cx, cy);
                }
                double h = (w % 2 == 0 ? 1 : -1) * Math.sqrt(Math.max(0, r0 * r0 - a * a));
                ox = l0.getX() + (a * cx - h * cy) / c;
                oy = l0.getY() + (a * cy + h * cx) / c;
            }
            for (int i = 0; i < atoms.length; i++) {
                atoms[i].setXYZ(ox + x[i] * cos - m * y[i] * sin, oy + x[i] * sin + m * y[i] * cos, atoms[i].getZ());
            }
            double d = clearance(structure, copy, rAtom, bonds, targets, drawn, places);
            if (k < n && d > best + 1e-6) {
                best = d;
                bestK = k;
            }
        }
    }

    /**
     * The least distance, up to 1.5, of an atom of the structure from a bond that it is not in; below 0 where bonds cross,
     * an atom stands within 0.5 of another or of a bond, or a bond is 3 long or longer (the structure scaled so that its
     * median bond is 1.5 long).
     */
    public static double clearance(Molecule structure) {
        return clearance(new Molecule(), structure, null, new MolBond[0], new MolAtom[0], new boolean[0], null);
    }

    /**
     * Distances are those of a drawing whose median bond is 1.5 long: scaled by the structure's median bond.
     * The least distance, up to 1.5, of an atom of the copy from one of the structure, or of an atom from a bond where
     * either is the copy's or a bond to it, less a quarter of each ligand's bond's change in length; below 0, the lower the
     * more faults, where such bonds cross others, such distances are under 0.5 or such bonds 3 long or longer. Less 2 for each
     * ligand on a bond's line of its target or on the side of its target's double bond (out of a ring, its other atom bearing
     * another neighbour or a ligand) where the target's other neighbour is, target across (from where its R-atom was drawn)
     * or on the line (within a tenth of a radian, a quarter for a bridge's double bond) of a bond of its ligand whose
     * configuration was drawn (3 for a bridge's double bond), pair of ligands cis at a double bond between targets one of
     * which has no other neighbour, and atom inside the ring that a bridge's member closes on one atom; less 1 where one of
     * that pair stands on the double bond's line.
     */
    private static double clearance(Molecule structure, Molecule copy, MolAtom rAtom, MolBond[] bonds, MolAtom[] targets, boolean[] drawn, double[] places) {
        double bad = 0, stretch = 0;
        for (int i = 0; i < bonds.length; i++) {
            MolAtom t = targets[i], l = bonds[i].getOtherAtom(rAtom);
            double lx = l.getX() - t.getX(), ly = l.getY() - t.getY();
            // a bond to a ligand longer or shorter than it was to the R-atom
            stretch += Math.abs(Math.hypot(lx, ly) - Math.hypot(l.getX() - rAtom.getX(), l.getY() - rAtom.getY())) / 4;
            List<MolAtom> others = neighbours(t);
            for (MolAtom n : others) {
                double nx = n.getX() - t.getX(), ny = n.getY() - t.getY();
                if (others.size() >= 2 && Math.abs(lx * ny - ly * nx) < 0.1 * Math.hypot(lx, ly) * Math.hypot(nx, ny)) {
                    bad += 2;
                }
                // a double bond of the target: the ligand across it from the target's other neighbour, as the drawing has it
                MolBond nb = t.getBondTo(n);
                for (MolAtom m : others) {
                    if (nb.getType() == 2 && m != n && turn(t, n, l) * turn(t, n, m) > 0 && !inRing(nb)
                        && (neighbours(n).size() > 1 || java.util.Arrays.asList(targets).contains(n))) {
                        bad += 2;
                    }
                }
            }
            for (int j = i + 1; j < bonds.length; j++) {
                // a double bond between the attachment atoms, one of them alone on it, that the drawing leaves open: trans
                // as CDK lays it out, else open (a ligand on its line), else cis
                MolAtom n = targets[j], o = bonds[j].getOtherAtom(rAtom);
                double sl = turn(t, n, l), so = turn(t, n, o), tn = Math.hypot(n.getX() - t.getX(), n.getY() - t.getY());
                boolean line = Math.abs(sl) < 0.1 * tn * Math.hypot(lx, ly) || Math.abs(so) < 0.1 * tn * Math.hypot(o.getX() - n.getX(), o.getY() - n.getY());
                MolBond db = t.getBondTo(n);
                if (db != null && db.getType() == 2 && (others.size() == 1 || neighbours(n).size() == 1) && (line || sl * so > 0)) {
                    bad += line ? 1 : 2;
                }
            }
            for (int j = 0; j < l.getBondCount(); j++) {
                // the target on the side of each bond of the ligand where its R-atom was drawn, where the ligand's configuration was
                // drawn; a bridge's double bond before a wedge (the bridge keeps its ligands' centres)
                double nx = l.getLigand(j).getX() - l.getX(), ny = l.getLigand(j).getY() - l.getY(), st = ny * lx - nx * ly;
                double rx = places != null ? places[2 * i] : rAtom.getX(), ry = places != null ? places[2 * i + 1] : rAtom.getY();
                if (drawn[i] && l.getLigand(j) != rAtom && ((nx * (ry - l.getY()) - ny * (rx - l.getX())) * st < 0
                    || Math.abs(st) < (places != null && l.getBond(j).getType() == 2 ? 0.25 : 0.1) * Math.hypot(nx, ny) * Math.hypot(lx, ly))) {
                    bad += places != null && l.getBond(j).getType() == 2 ? 3 : 2;
                }
            }
        }
        if (places != null && onOneAtom(rAtom, bonds)) {
            // the ring that a bridge's member closes on one atom: no other atom of the structure in it (nearer its middle)
            MolAtom l = bonds[0].getOtherAtom(rAtom);
            double cx = l.getX(), cy = l.getY();
            for (MolAtom a : copy.getAtomArray()) {
                cx += a.getX();
                cy += a.getY();
            }
            cx /= copy.getAtomCount() + 1;
            cy /= copy.getAtomCount() + 1;
            double r = Math.hypot(l.getX() - cx, l.getY() - cy);
            for (MolAtom a : structure.getAtomArray()) {
                bad += a != rAtom && a != l && Math.hypot(a.getX() - cx, a.getY() - cy) < r ? 2 : 0;
            }
        }
        List<MolAtom> atoms = new ArrayList<MolAtom>(), own = new ArrayList<MolAtom>();
        List<MolAtom[]> lines = new ArrayList<MolAtom[]>(), ownLines = new ArrayList<MolAtom[]>();
        addAtomsAndBonds(structure, rAtom, atoms, lines);
        addAtomsAndBonds(copy, rAtom, own, ownLines);
        // the drawing's scale, 1 where bonds are 1.5 long: by the median of the structure's bonds, else the copy's, else the
        // R-atom's
        List<Double> scale = new ArrayList<Double>();
        for (MolAtom[] l : lines.isEmpty() ? ownLines : lines) {
            scale.add(Math.hypot(l[1].getX() - l[0].getX(), l[1].getY() - l[0].getY()));
        }
        for (int i = 0; scale.isEmpty() && i < bonds.length; i++) {
            scale.add(Math.hypot(bonds[i].getOtherAtom(rAtom).getX() - rAtom.getX(), bonds[i].getOtherAtom(rAtom).getY() - rAtom.getY()));
        }
        java.util.Collections.sort(scale);
        double u = scale.isEmpty() ? 1 : scale.get(scale.size() / 2) / 1.5;
        for (int i = 0; i < bonds.length; i++) {
            ownLines.add(new MolAtom[] {targets[i], bonds[i].getOtherAtom(rAtom)});
        }
        lines.addAll(ownLines);
        List<Double> near = new ArrayList<Double>();
        for (MolAtom a : own) {
            for (MolAtom s : atoms) {
                near.add(Math.hypot(a.getX() - s.getX(), a.getY() - s.getY()));
            }
            for (MolAtom[] l : lines) {
                near.add(distance(a, l));
            }
        }
        for (MolAtom s : atoms) {
            for (MolAtom[] l : ownLines) {
                near.add(distance(s, l));
            }
        }
        double d = 1.5 * u;
        int faults = 0;
        for (double e : near) {
            d = Math.min(d, e);
            faults += e < 0.5 * u ? 1 : 0;
        }
        for (MolAtom[] l : ownLines) {
            faults += Math.hypot(l[1].getX() - l[0].getX(), l[1].getY() - l[0].getY()) > 2.99 * u ? 1 : 0;
            for (MolAtom[] k : lines) {
                if (turn(l[0], l[1], k[0]) * turn(l[0], l[1], k[1]) < 0 && turn(k[0], k[1], l[0]) * turn(k[0], k[1], l[1]) < 0) {
                    faults++;
                }
            }
        }
        // a layout with crossing bonds, an atom within 0.5 of another or of a bond, or a bond of 3 or longer stands below any
        // without: the fewer such faults, then the clearer and the nearer the ligands' bond lengths
        return (faults == 0 ? (d - stretch) / u : (d - stretch) / u / 20 - faults / 10.0) - bad;
    }

    /** Whether the R-atom's two bonds go to one atom (a bridge of two R-atoms on it). */
    private static boolean onOneAtom(MolAtom rAtom, MolBond[] bonds) {
        return bonds.length == 2 && bonds[0].getOtherAtom(rAtom) == bonds[1].getOtherAtom(rAtom);
    }

    /** The median length of the molecule's bonds; 0 without bonds. */
    private static double medianBond(Molecule m) {
        List<Double> lengths = new ArrayList<Double>();
        for (MolBond b : m.getBondArray()) {
            lengths.add(Math.hypot(b.getAtom2().getX() - b.getAtom1().getX(), b.getAtom2().getY() - b.getAtom1().getY()));
        }
        java.util.Collections.sort(lengths);
        return lengths.isEmpty() ? 0 : lengths.get(lengths.size() / 2);
    }

    /** Whether the bond's atoms are joined without it. */
    private static boolean inRing(MolBond b) {
        return inRing(b, null);
    }

    /** Whether the bond's atoms are joined without it and without the atom. */
    private static boolean inRing(MolBond b, MolAtom skip) {
        List<MolAtom> reached = new ArrayList<MolAtom>();
        reached.add(b.getAtom1());
        for (int k = 0; k < reached.size(); k++) {
            for (int j = 0; j < reached.get(k).getBondCount(); j++) {
                MolAtom n = reached.get(k).getLigand(j);
                if (reached.get(k).getBond(j) != b && !reached.contains(n) && n != skip) {
                    reached.add(n);
                }
            }
        }
        return reached.contains(b.getAtom2());
    }

    /** The atom's neighbours but for attachment point atoms. */
    private static List<MolAtom> neighbours(MolAtom a) {
        List<MolAtom> l = new ArrayList<MolAtom>();
        for (int j = 0; j < a.getBondCount(); j++) {
            if (a.getLigand(j).getAtno() != MolAtom.ATTACHMENT) {
                l.add(a.getLigand(j));
            }
        }
        return l;
    }

    /** Adds the molecule's atoms but for the R-atom and attachment point atoms, and the bonds between them. */
    private static void addAtomsAndBonds(Molecule m, MolAtom rAtom, List<MolAtom> atoms, List<MolAtom[]> lines) {
        for (MolAtom a : m.getAtomArray()) {
            if (a != rAtom && a.getAtno() != MolAtom.ATTACHMENT) {
                atoms.add(a);
            }
        }
        for (MolBond b : m.getBondArray()) {
            if (b.getAtom1() != rAtom && b.getAtom2() != rAtom && b.getAtom1().getAtno() != MolAtom.ATTACHMENT && b.getAtom2().getAtno() != MolAtom.ATTACHMENT) {
                lines.add(new MolAtom[] {b.getAtom1(), b.getAtom2()});
            }
        }
    }

    /** The distance of the atom from the bond's line between its atoms; 1.5 for an atom of the bond. */
    private static double distance(MolAtom a, MolAtom[] l) {
        double dx = l[1].getX() - l[0].getX(), dy = l[1].getY() - l[0].getY();
        double u = Math.max(0, Math.min(1, ((a.getX() - l[0].getX()) * dx + (a.getY() - l[0].getY()) * dy) / Math.max(1e-9, dx * dx + dy * dy)));
        return a == l[0] || a == l[1] ? 1.5 : Math.hypot(a.getX() - l[0].getX() - u * dx, a.getY() - l[0].getY() - u * dy);
    }

    /** Positive where c stands left of the line from a to b, negative where right. */
    private static double turn(MolAtom a, MolAtom b, MolAtom c) {
        return (b.getX() - a.getX()) * (c.getY() - a.getY()) - (b.getY() - a.getY()) * (c.getX() - a.getX());
    }
}
