package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import java.util.ArrayList;
import java.util.List;

/**
 * An abbreviated group: its atoms can be contracted into one superatom that shows the name.
 * Its attachment points are the group atoms that bond to the outside, by order; its class names
 * the kind of group ("AA" for amino acids).
 */
public class SuperatomSgroup extends Sgroup implements Expandable {
    private static final long serialVersionUID = 1L;
    private final SgroupAtom superAtom;
    private final List<AttachmentPoint> attachmentPoints = new ArrayList<AttachmentPoint>();
    private String superatomClass = "";

    public SuperatomSgroup(String name) {
        superAtom = new SgroupAtom(this, name);
    }

    /** An empty group of the molecule; its atoms are added by {@link Molecule#setSgroupParent}. */
    public SuperatomSgroup(Molecule mol) {
        this("");
        mol.addSgroup(this);
    }

    @Override
    public SgroupType getSgroupType() {
        return SgroupType.SUPERATOM;
    }

    @Override
    protected Sgroup newSgroup() {
        SuperatomSgroup sg = this instanceof AminoAcidSgroup ? new AminoAcidSgroup(getSubscript())
            : new SuperatomSgroup(getSubscript());
        sg.setSuperatomClass(superatomClass);
        return sg;
    }

    /** A copy with the atoms the map gives, and its attachment points on them. */
    @Override
    public Sgroup cloneSgroup(java.util.Map<MolAtom, MolAtom> map) {
        SuperatomSgroup sg = (SuperatomSgroup) super.cloneSgroup(map);
        for (AttachmentPoint ap : attachmentPoints) {
            sg.addAttachmentPoint(map.get(ap.getAtom()), ap.getOrder())
                .setLeavingGroupAtom(ap.getLeavingGroupAtom() == null ? null : map.get(ap.getLeavingGroupAtom()));
        }
        return sg;
    }

    public boolean isExpanded() {
        return !isContracted();
    }

    public SgroupAtom getSuperAtom() {
        return superAtom;
    }

    /** The name shown by the superatom. */
    public String getSubscript() {
        return superAtom.getAliasstr();
    }

    public void setSubscript(String name) {
        superAtom.setAliasstr(name);
    }

    public String getSuperatomClass() {
        return superatomClass;
    }

    public void setSuperatomClass(String c) {
        superatomClass = c == null ? "" : c;
    }

    /**
     * Hides the atoms behind the superatom, placed where the attachment point of the lowest order
     * is (else at the center of the atoms).
     */
    public boolean contract(int opts) {
        if (isContracted() || getAtomCount() == 0) {
            return false;
        }
        DPoint3 p = new DPoint3();
        if (!getAttachmentPointOrders().isEmpty()) {
            p = attachmentPoint(getAttachmentPointOrders().get(0)).getAtom().getLocation();
        } else {
            for (int i = 0; i < getAtomCount(); i++) {
                DPoint3 q = getAtom(i).getLocation();
                p.set(p.x + q.x / getAtomCount(), p.y + q.y / getAtomCount(), p.z + q.z / getAtomCount());
            }
        }
        superAtom.setLocation(p);
        anchor = p;
        return contractInto(superAtom);
    }

    /**
     * Shows the atoms again; a bond added to the superatom while contracted goes to the atom of
     * the lowest attachment point that no bond uses (the first atom if none is left).
     */
    public boolean expand(int opts) {
        if (isContracted()) {
            List<MolAtom> free = new ArrayList<MolAtom>();
            for (int order : getAttachmentPointOrders()) {
                if (attachmentPoint(order).isFree()) {
                    free.add(attachmentPoint(order).getAtom());
                }
            }
            for (int i = 0; i < superAtom.getBondCount(); i++) {
                MolBond b = superAtom.getBond(i);
                if (getContractedEnd(b) == null) {
                    setContractedEnd(b, free.isEmpty() ? getAtom(0) : free.remove(0));
                }
            }
        }
        // the atoms follow the superatom where it was moved to
        DPoint3 to = superAtom.getLocation();
        boolean expanded = expandFrom(superAtom);
        for (int i = 0; expanded && anchor != null && i < getAtomCount(); i++) {
            DPoint3 q = getAtom(i).getLocation();
            getAtom(i).setXYZ(q.x + to.x - anchor.x, q.y + to.y - anchor.y, q.z + to.z - anchor.z);
        }
        return expanded;
    }

    /** Where the superatom stood when contracted. */
    private DPoint3 anchor;

    @Override
    public void expand() {
        expand(0);
    }

    /** Adds an attachment point at a group atom; an existing point of the order is replaced. */
    public AttachmentPoint addAttachmentPoint(MolAtom atom, int order) {
        AttachmentPoint old = attachmentPoint(order);
        if (old != null) {
            attachmentPoints.remove(old);
        }
        AttachmentPoint ap = new AttachmentPoint(this, atom, order);
        attachmentPoints.add(ap);
        return ap;
    }

    /**
     * The attachment points; a group given none takes them from the attach bits of its atoms
     * (bit k for order k + 1), the form that other readers fill.
     */
    private List<AttachmentPoint> points() {
        if (!attachmentPoints.isEmpty()) {
            return attachmentPoints;
        }
        List<AttachmentPoint> r = new ArrayList<AttachmentPoint>();
        for (int i = 0; i < getAtomCount(); i++) {
            for (int k = 0; k < 31; k++) {
                if ((getAtom(i).getAttach() & (1 << k)) != 0) {
                    r.add(new AttachmentPoint(this, getAtom(i), k + 1));
                }
            }
        }
        attachmentPoints.addAll(r);
        return attachmentPoints;
    }

    private AttachmentPoint attachmentPoint(int order) {
        for (AttachmentPoint ap : points()) {
            if (ap.getOrder() == order) {
                return ap;
            }
        }
        return null;
    }

    /** The attachment point of the order, or null. */
    public AttachmentPoint getAttachmentPoint(int order) {
        return attachmentPoint(order);
    }

    /** The orders of the attachment points, ascending. */
    public List<Integer> getAttachmentPointOrders() {
        List<Integer> orders = new ArrayList<Integer>();
        for (AttachmentPoint ap : points()) {
            orders.add(ap.getOrder());
        }
        java.util.Collections.sort(orders);
        return orders;
    }

    /** The orders of the points that no bond uses, ascending. */
    public List<Integer> getFreeAttachmentPointOrders() {
        List<Integer> orders = new ArrayList<Integer>();
        for (int order : getAttachmentPointOrders()) {
            if (attachmentPoint(order).isFree()) {
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * The orders of the attachment points of the atom that no bond uses: of all points for the
     * superatom, of the atom's own points for a group atom.
     */
    public List<Integer> getFreeAttachmentPointOrders(MolAtom atom) {
        List<Integer> orders = new ArrayList<Integer>();
        for (int order : getFreeAttachmentPointOrders()) {
            if (atom == superAtom || attachmentPoint(order).getAtom() == atom) {
                orders.add(order);
            }
        }
        return orders;
    }

    public int getFreeAttachmentPointCount() {
        return getFreeAttachmentPointOrders().size();
    }

    /** The group atoms that carry attachment points. */
    public MolAtom[] getAllAttachAtoms() {
        List<MolAtom> r = new ArrayList<MolAtom>();
        for (int order : getAttachmentPointOrders()) {
            if (!r.contains(attachmentPoint(order).getAtom())) {
                r.add(attachmentPoint(order).getAtom());
            }
        }
        return r.toArray(new MolAtom[0]);
    }

    /**
     * The crossing bond at the point: the points of one atom take the atom's outside bonds in
     * order, lowest order first.
     */
    MolBond findBond(AttachmentPoint ap) {
        int k = 0;
        for (int order : getAttachmentPointOrders()) {
            if (order == ap.getOrder()) {
                break;
            }
            k += attachmentPoint(order).getAtom() == ap.getAtom() ? 1 : 0;
        }
        List<MolBond> outside = new ArrayList<MolBond>();
        MolAtom end = isContracted() ? superAtom : ap.getAtom();
        for (int i = 0; i < end.getBondCount(); i++) {
            MolBond b = end.getBond(i);
            MolAtom inner = isContracted() ? getContractedEnd(b) : ap.getAtom();
            if (inner == ap.getAtom() && !hasAtom(b.getOtherAtom(end))) {
                outside.add(b);
            }
        }
        return k < outside.size() ? outside.get(k) : null;
    }
}
