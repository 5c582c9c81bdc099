package beldetia.clustering;

import beldetia.struc.Molecule;

/**
 * A node of a cluster hierarchy holding a molecule: a structure read, or the common structure of
 * a cluster.
 */
public class MMoleculeNode extends MBaseNode {

    private final Molecule mol;

    public MMoleculeNode(Molecule mol) {
        this.mol = mol;
    }

    @Override
    public Object getContent() {
        return mol;
    }
}
