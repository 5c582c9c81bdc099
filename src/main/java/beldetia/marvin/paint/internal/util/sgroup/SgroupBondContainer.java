package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.struc.MolBond;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The bonds of a molecule graph that join S-groups (amino-acid bridges and the like) and are
 * painted by the S-group painters instead of as plain bonds. The bonds are held weakly: each one
 * refers to its graph, which SgroupBondUtil keys weakly.
 */
public class SgroupBondContainer {

    private final Set<MolBond> bonds = Collections.synchronizedSet(
        Collections.newSetFromMap(new WeakHashMap<MolBond, Boolean>()));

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
