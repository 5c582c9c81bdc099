package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The S-group bond container of each molecule graph.
 */
public class SgroupBondUtil {

    private static final Map<MoleculeGraph, SgroupBondContainer> CONTAINERS =
        new WeakHashMap<MoleculeGraph, SgroupBondContainer>();

    private SgroupBondUtil() {
    }

    /** The container of the graph, made empty at first use. */
    public static synchronized SgroupBondContainer initBondContainerFromMoleculeGraph(MoleculeGraph g) {
        SgroupBondContainer c = CONTAINERS.get(g);
        if (c == null) {
            c = new SgroupBondContainer();
            CONTAINERS.put(g, c);
        }
        return c;
    }

    /** Whether the bond is registered in its graph's container. */
    public static synchronized boolean isBondRegisteredAsSgroupBond(MolBond b) {
        SgroupBondContainer c = b.getParent() != null ? CONTAINERS.get(b.getParent()) : null;
        return c != null && c.contains(b);
    }
}
