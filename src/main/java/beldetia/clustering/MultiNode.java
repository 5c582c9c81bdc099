package beldetia.clustering;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a molecule that stands in more than one place of a hierarchy: each place has its own
 * node, and the nodes of one molecule know each other as its instances.
 */
public class MultiNode extends MMoleculeNode {

    private final List<MultiNode> instances;

    /** The first node of the molecule. */
    public MultiNode(Molecule mol) {
        super(mol);
        instances = new ArrayList<MultiNode>();
        instances.add(this);
    }

    /** One more node of the molecule of the given node, for another place of the hierarchy. */
    public MultiNode(MultiNode other) {
        super(other.getMolecule());
        instances = other.instances;
        instances.add(this);
    }

    /** The number of nodes that stand for the molecule, this one included. */
    public int countInstances() {
        return instances.size();
    }

    public MBaseNode instance(int i) {
        return instances.get(i);
    }
}
