package com.beldetia.search.util.rgmol;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.List;

/**
 * Fits the attachment points of R-group members to the Markush structure: a member of an R-group
 * needs as many attachment points (attachment atoms, 138, ordered 1, 2, ...) as the R-atoms of
 * that R-group have bonds at most; the scaffold (-1) needs none.
 */
public final class RgroupAttachmentFixer {

    private static final double BOND_LENGTH = 1.54;

    private RgroupAttachmentFixer() {
    }

    /** The attachment points a member of the R-group needs in the Markush structure. */
    public static int getRequiredAttachmentCount(RgMolecule markush, int rGroupId) {
        int count = 0;
        if (rGroupId < 0) {
            return 0;
        }
        for (MolAtom a : markush.getGraphUnion().getAtomArray()) {
            if (a.getAtno() == MolAtom.RGROUP && a.getRgroup() == rGroupId) {
                count = Math.max(count, a.getBondCount());
            }
        }
        return count;
    }

    /**
     * Fits the members' attachment points.
     *
     * @param markush the Markush structure the members are meant for
     * @param rGroupId their R-group (-1: the scaffold)
     * @param fragments the members, changed in place
     * @param refit whether the members' attachment points are all set again; else only the missing
     *        ones are added and the surplus ones removed
     * @param keepSurplus whether attachment points beyond the needed ones stay
     */
    public static void fix(RgMolecule markush, int rGroupId, List<Molecule> fragments, boolean refit,
            boolean keepSurplus) {
        int needed = getRequiredAttachmentCount(markush, rGroupId);
        for (Molecule fragment : fragments) {
            for (MolAtom a : fragment.getAtomArray()) {
                if (a.getAtno() == MolAtom.ATTACHMENT
                    && (refit || (!keepSurplus && a.getAttach() > needed) || a.getAttach() < 1)) {
                    fragment.removeAtom(a);
                }
            }
            // the atoms that lost an attachment point get their hydrogens back before new ones are placed
            fragment.valenceCheck();
            for (int order = 1; order <= needed; order++) {
                if (!hasOrder(fragment, order)) {
                    addAttachment(fragment, order);
                }
            }
            fragment.valenceCheck();
        }
    }

    private static boolean hasOrder(Molecule fragment, int order) {
        for (MolAtom a : fragment.getAtomArray()) {
            if (a.getAtno() == MolAtom.ATTACHMENT && a.getAttach() == order) {
                return true;
            }
        }
        return false;
    }

    /** Bonds an attachment atom of the order to the first atom with an implicit hydrogen left. */
    private static void addAttachment(Molecule fragment, int order) {
        for (MolAtom a : fragment.getAtomArray()) {
            if (a.getAtno() < MolAtom.RGROUP && a.getImplicitHcount() > 0) {
                addAttachmentAtom(fragment, a, order);
                a.valenceCheck();
                return;
            }
        }
    }

    /** Bonds an attachment atom of the order to the atom, placed away from its neighbours. */
    public static void addAttachmentAtom(Molecule fragment, MolAtom a, int order) {
        double dx = 0, dy = 0;
        for (int k = 0; k < a.getBondCount(); k++) {
            dx += a.getX() - a.getLigand(k).getX();
            dy += a.getY() - a.getLigand(k).getY();
        }
        double len = Math.hypot(dx, dy);
        if (len < 1e-6) {
            dx = order % 2 == 1 ? 1 : -1;
            dy = 0;
            len = 1;
        }
        MolAtom ap = new MolAtom(MolAtom.ATTACHMENT, a.getX() + dx / len * BOND_LENGTH,
            a.getY() + dy / len * BOND_LENGTH, 0);
        ap.setAttach(order);
        fragment.add(ap);
        fragment.add(new MolBond(a, ap, 1));
    }
}
