package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An abbreviated group: its atoms can be contracted into one superatom that shows the name.
 */
public class SuperatomSgroup extends Sgroup {
    private static final long serialVersionUID = 1L;
    private final SgroupAtom superAtom;
    private boolean expanded = true;
    private String subscript = "";
    /** While contracted: the bonds among the group's atoms. */
    private final List<MolBond> innerBonds = new ArrayList<MolBond>();
    /** While contracted: the group atom that each bond of the superatom stood on. */
    private final Map<MolBond, MolAtom> bondEnds = new HashMap<MolBond, MolAtom>();

    public SuperatomSgroup(String name) {
        superAtom = new SgroupAtom(this, name);
        subscript = name;
    }

    /** An empty group of the molecule; its atoms are added by {@link Molecule#setSgroupParent}. */
    public SuperatomSgroup(Molecule mol) {
        this("");
        mol.addSgroup(this);
    }

    /** The name shown on the superatom. */
    @Override
    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String s) {
        subscript = s;
        superAtom.setAliasstr(s);
    }

    @Override
    public boolean isContracted() {
        return !expanded;
    }

    /**
     * Hides the group's atoms behind the superatom: the superatom takes their place in the
     * molecule, at the first attachment atom (the center if there is none), and the bonds leaving
     * the group end on it. The options of the callers' form are not read.
     *
     * @return whether the group was expanded before
     */
    public boolean contract(int options) {
        if (!expanded || atoms.isEmpty() || parentMol == null) {
            return false;
        }
        innerBonds.clear();
        bondEnds.clear();
        List<MolBond[]> crossing = new ArrayList<MolBond[]>();
        for (MolAtom a : atoms) {
            for (int i = 0; i < a.getBondCount(); i++) {
                MolBond b = a.getBond(i);
                if (!atoms.contains(b.getOtherAtom(a))) {
                    MolBond nb = b.getAtom1() == a ? new MolBond(superAtom, b.getAtom2(), b.getFlags())
                            : new MolBond(b.getAtom1(), superAtom, b.getFlags());
                    crossing.add(new MolBond[] {b, nb});
                    bondEnds.put(nb, a);
                } else if (!innerBonds.contains(b)) {
                    innerBonds.add(b);
                }
            }
        }
        List<MolAtom> attachAtoms = attachmentAtoms();
        superAtom.setLocation(attachAtoms.isEmpty() ? getSgroupGraph().calcCenter() : attachAtoms.get(0).getLocation());
        for (MolAtom a : atoms) {
            parentMol.removeAtom(a);
        }
        parentMol.add(superAtom);
        for (MolBond[] c : crossing) {
            parentMol.add(c[1]);
        }
        expanded = false;
        return true;
    }

    /**
     * Puts the group's atoms back in place of the superatom. A bond of the superatom goes back to
     * the atom it left, a bond added to the superatom goes to the next attachment atom in order.
     */
    @Override
    public void expand() {
        if (expanded || parentMol == null) {
            return;
        }
        for (MolAtom a : atoms) {
            parentMol.add(a);
        }
        for (MolBond b : innerBonds) {
            parentMol.add(b);
        }
        List<MolAtom> free = attachmentAtoms();
        MolBond[] bonds = new MolBond[superAtom.getBondCount()];
        for (int i = 0; i < bonds.length; i++) {
            bonds[i] = superAtom.getBond(i);
            free.remove(bondEnds.get(bonds[i]));
        }
        for (MolBond b : bonds) {
            MolAtom end = bondEnds.get(b);
            if (end == null) {
                end = free.isEmpty() ? atoms.get(0) : free.remove(0);
            }
            parentMol.add(b.getAtom1() == superAtom ? new MolBond(end, b.getAtom2(), b.getFlags())
                    : new MolBond(b.getAtom1(), end, b.getFlags()));
        }
        parentMol.removeAtom(superAtom);
        innerBonds.clear();
        bondEnds.clear();
        expanded = true;
    }

    /** The group's atoms that carry attachment points, by their order. */
    private List<MolAtom> attachmentAtoms() {
        List<MolAtom> r = new ArrayList<MolAtom>();
        for (MolAtom a : atoms) {
            if (a.getAttach() != 0) {
                r.add(a);
            }
        }
        r.sort((a, b) -> Integer.compare(a.getAttach(), b.getAttach()));
        return r;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public SgroupAtom getSuperAtom() {
        return superAtom;
    }

    /**
     * The orders of the attachment points of the atom that no bond uses. Which points bonds use
     * is not kept here, so none is reported free.
     */
    public List<Integer> getFreeAttachmentPointOrders(MolAtom atom) {
        return new ArrayList<Integer>();
    }

    public int getFreeAttachmentPointCount() {
        return 0;
    }
}
