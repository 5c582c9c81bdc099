package beldetia.enumeration.homology;

import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

/**
 * Relations in the atom union of an R-group molecule that do not change while it is used.
 */
public class StaticRgMoleculeUtil {

    private final RgMolecule rgMol;
    private final MoleculeGraph union;

    public StaticRgMoleculeUtil(RgMolecule rgMol) {
        this.rgMol = rgMol;
        this.union = rgMol.getGraphUnion();
    }

    /**
     * The union indexes of the R-atoms that refer to the R-group the atom's member belongs to;
     * empty for an atom of the root.
     */
    public IntVector getParentIndexes(int atomIndex) {
        IntVector result = new IntVector();
        MoleculeGraph def = union.getAtom(atomIndex).getParent();
        int id = 0;
        for (int i = 0; i < rgMol.getRgroupCount() && id == 0; i++) {
            for (int j = 0; j < rgMol.getRgroupMemberCount(i); j++) {
                if (rgMol.getRgroupMember(i, j) == def) {
                    id = rgMol.getRgroupId(i);
                }
            }
        }
        for (int k = 0; id != 0 && k < union.getAtomCount(); k++) {
            MolAtom a = union.getAtom(k);
            if (a.getAtno() == MolAtom.RGROUP && a.getRgroup() == id) {
                result.add(k);
            }
        }
        return result;
    }
}
