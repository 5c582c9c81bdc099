package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.struc.MolBond;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The bonds of a molecule graph that join S-groups (amino-acid bridges and the like) and are
 * painted by the S-group painters instead of as plain bonds.
 */
public class SgroupBondContainer {

    private final Set<MolBond> bonds = Collections.synchronizedSet(new HashSet<MolBond>());

    public void addBond(MolBond b) {
        bonds.add(b);
    }

    public void removeBond(MolBond b) {
        bonds.remove(b);
    }

    public boolean contains(MolBond b) {
        return bonds.contains(b);
    }
}
