package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;

/**
 * The atom that stands for a contracted superatom sgroup and shows its name.
 */
public class SgroupAtom extends MolAtom {
    private static final long serialVersionUID = 1L;
    private final SuperatomSgroup sgroup;

    /** The atomic number of superatoms, which the painter shows by their name. */
    public static final int SGROUP = 135;

    public SgroupAtom(SuperatomSgroup sgroup, String name) {
        super(SGROUP);
        this.sgroup = sgroup;
        setAliasstr(name);
    }

    public SuperatomSgroup getSgroup() {
        return sgroup;
    }

    /** The group's name. */
    @Override
    public String getSymbol() {
        return getAliasstr();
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
