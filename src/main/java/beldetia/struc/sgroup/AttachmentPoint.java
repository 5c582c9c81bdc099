package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * An attachment point of a superatom S-group: the group atom that bonds to the outside, its
 * order (for amino acids 1 is the N-terminal, 2 the C-terminal and 3 the side-chain point) and
 * the leaving group atom (outside the group, e.g. the H or OH of a terminal residue) that is
 * bonded to it while no other group is.
 */
public class AttachmentPoint implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final SuperatomSgroup sgroup;
    private final MolAtom atom;
    private final int order;
    private MolAtom leavingGroupAtom;

    AttachmentPoint(SuperatomSgroup sgroup, MolAtom atom, int order) {
        this.sgroup = sgroup;
        this.atom = atom;
        this.order = order;
    }

    public MolAtom getAtom() {
        return atom;
    }

    public int getOrder() {
        return order;
    }

    /** The bond from this point to an atom outside the group, or null. */
    public MolBond getBond() {
        return sgroup.findBond(this);
    }

    /** Whether no bond to another group uses the point: it has no bond, or one to its leaving group. */
    public boolean isFree() {
        MolBond b = getBond();
        return b == null || leavingGroupAtom != null && (b.getAtom1() == leavingGroupAtom || b.getAtom2() == leavingGroupAtom);
    }

    public boolean hasLeavingGroup() {
        return leavingGroupAtom != null;
    }

    public MolAtom getLeavingGroupAtom() {
        return leavingGroupAtom;
    }

    public void setLeavingGroupAtom(MolAtom a) {
        leavingGroupAtom = a;
    }

    @Override
    public String toString() {
        return "AttachmentPoint " + order + " at " + atom;
    }
}
