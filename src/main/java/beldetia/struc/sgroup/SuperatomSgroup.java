package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An abbreviated group: its atoms can be contracted into one superatom that shows the name.
 */
public class SuperatomSgroup extends Sgroup {
    private static final long serialVersionUID = 1L;
    private final SgroupAtom superAtom;
    private boolean expanded = true;

    public SuperatomSgroup(String name) {
        superAtom = new SgroupAtom(this, name);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public SgroupAtom getSuperAtom() {
        return superAtom;
    }

    /**
     * The orders of the attachment points of the atom that no bond uses. Superatoms defined here
     * carry no attachment points.
     */
    public List<Integer> getFreeAttachmentPointOrders(MolAtom atom) {
        return new ArrayList<Integer>();
    }

    public int getFreeAttachmentPointCount() {
        return 0;
    }
}
