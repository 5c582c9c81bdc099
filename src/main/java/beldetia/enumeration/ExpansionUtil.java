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
            MolAtom t = getAttachmentAtom(copy, rAtom.getLigandOrder(bonds[i].getOtherAtom(rAtom)));
            targets[i] = t != null ? t : first;
        }
        if (first != null) {
            place(copy, first, rAtom);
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
        double x = ligand.getX(), y = ligand.getY(), dx = 0, dy = 0;
        for (int j = 0; j < atom.getBondCount(); j++) {
            MolAtom n = atom.getLigand(j);
            double d = Math.hypot(n.getX() - atom.getX(), n.getY() - atom.getY());
            dx -= n == ligand || d == 0 ? 0 : (n.getX() - atom.getX()) / d;
            dy -= n == ligand || d == 0 ? 0 : (n.getY() - atom.getY()) / d;
        }
        int[] parities = new int[structure.getAtomCount()];
        // neighbours evenly round leave no free side: the ligand at the centre, as CDK reads an implicit H
        double f = Math.hypot(dx, dy) < 0.01 ? 0 : 1;
        ligand.setXY(atom.getX() + f * dx, atom.getY() + f * dy);
        parities[structure.indexOf(atom)] = structure.getParity(structure.indexOf(atom));
        ligand.setXY(x, y);
        structure.setParity(parities);
    }

    /** Moves the copy so that the atom stands at the R-atom, the rest turned away from its neighbour. */
    private static void place(Molecule copy, MolAtom atom, MolAtom rAtom) {
        double cx = 0, cy = 0;
        for (MolAtom a : copy.getAtomArray()) {
            cx += a.getX() / copy.getAtomCount();
            cy += a.getY() / copy.getAtomCount();
        }
        double turn = 0;
        if (rAtom.getBondCount() > 0 && Math.hypot(cx - atom.getX(), cy - atom.getY()) > 1e-6) {
            MolAtom ligand = rAtom.getLigand(0);
            turn = Math.atan2(rAtom.getY() - ligand.getY(), rAtom.getX() - ligand.getX())
                - Math.atan2(cy - atom.getY(), cx - atom.getX());
        }
        double cos = Math.cos(turn), sin = Math.sin(turn), ax = atom.getX(), ay = atom.getY();
        for (MolAtom a : copy.getAtomArray()) {
            double x = a.getX() - ax, y = a.getY() - ay;
            a.setXYZ(rAtom.getX() + x * cos - y * sin, rAtom.getY() + x * sin + y * cos, a.getZ());
        }
    }
}
