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
        if (!attachmentPoints.isEmpty()) {
            p = attachmentPoint(getAttachmentPointOrders().get(0)).getAtom().getLocation();
        } else {
            for (int i = 0; i < getAtomCount(); i++) {
                DPoint3 q = getAtom(i).getLocation();
                p.set(p.x + q.x / getAtomCount(), p.y + q.y / getAtomCount(), p.z + q.z / getAtomCount());
            }
        }
        superAtom.setLocation(p);
        return contractInto(superAtom);
    }

    public boolean expand(int opts) {
        return expandFrom(superAtom);
    }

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

    private AttachmentPoint attachmentPoint(int order) {
        for (AttachmentPoint ap : attachmentPoints) {
            if (ap.getOrder() == order) {
                return ap;
            }
        }
        return null;
    }

    /** The atoms of the attachment points by order; without points, the atoms' attach bits. */
    @Override
    protected List<MolAtom> attachmentAtoms() {
        if (attachmentPoints.isEmpty()) {
            return super.attachmentAtoms();
        }
        List<MolAtom> r = new ArrayList<MolAtom>();
        for (int order : getAttachmentPointOrders()) {
            r.add(attachmentPoint(order).getAtom());
        }
        return r;
    }

    /** The attachment point of the order, or null. */
    public AttachmentPoint getAttachmentPoint(int order) {
        return attachmentPoint(order);
    }

    /** The orders of the attachment points, ascending. */
    public List<Integer> getAttachmentPointOrders() {
        List<Integer> orders = new ArrayList<Integer>();
        for (AttachmentPoint ap : attachmentPoints) {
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
