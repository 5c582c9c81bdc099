package beldetia.marvin.swing.moleculeview;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks R-group molecules: which R-groups a part of the structure refers to.
 */
public final class RGMoleculeGraphUtils {

    private RGMoleculeGraphUtils() {
    }

    /**
     * The R-groups that the R-atoms of the graph refer to, in the order of the atoms, each with
     * the members of its definition in the R-group molecule (no members: a null graph array).
     *
     * @param distinct each R-group once; else once for each R-atom
     * @return the groups; empty if the graph has no R-atom
     */
    public static List<RGroupData> getChildGroups(MoleculeGraph graph, RgMolecule rgmol, boolean distinct) {
        List<RGroupData> groups = new ArrayList<RGroupData>();
        Set<Integer> seen = new HashSet<Integer>();
        for (MolAtom a : graph.getAtomArray()) {
            if (a.getAtno() != MolAtom.RGROUP || (distinct && !seen.add(a.getRgroup()))) {
                continue;
            }
            int index = rgmol.findRgroupIndex(a.getRgroup());
            MoleculeGraph[] members = null;
            if (index >= 0) {
                members = new MoleculeGraph[rgmol.getRgroupMemberCount(index)];
                for (int j = 0; j < members.length; j++) {
                    members[j] = rgmol.getRgroupMemberG(index, j);
                }
            }
            groups.add(new RGroupData(a.getRgroup(), members));
        }
        return groups;
    }
}
