package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;

/**
 * The atom that stands for a contracted superatom sgroup and shows its name.
 */
public class SgroupAtom extends MolAtom {
    private static final long serialVersionUID = 1L;
    private final SuperatomSgroup sgroup;

    public SgroupAtom(SuperatomSgroup sgroup, String name) {
        super(PSEUDO);
        this.sgroup = sgroup;
        setAliasstr(name);
    }

    public SuperatomSgroup getSgroup() {
        return sgroup;
    }

    /** The name as written with the bond on its right. */
    public String getLeftName() {
        return getAliasstr();
    }

    /** The name as written with the bond on its left. */
    public String getRightName() {
        return getAliasstr();
    }
}
