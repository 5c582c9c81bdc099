package beldetia.clustering;

import java.util.ArrayList;
import java.util.List;

/**
 * A cluster hierarchy: the top-level clusters hang under a hidden root (depth 0); the structures
 * clustered are the nodes without children. It names the properties set on every molecule.
 */
public class MGraph {

    private final String[] propKeys;
    private final int[] propTypes;
    private final MBaseNode root = new MMoleculeNode(null);
    private int nextId;

    /**
     * @param keys  the properties set on every molecule
     * @param types their types: 1 = a ranged number read from the molecule's property object
     */
    public MGraph(String[] keys, int[] types) {
        propKeys = keys;
        propTypes = types;
        root.graph = this;
    }

    public int numberOfProperties() {
        return propKeys.length;
    }

    public String getPropertyKey(int i) {
        return propKeys[i];
    }

    public boolean isRangedProperty(int i) {
        return propTypes[i] == 1;
    }

    private void register(MBaseNode n) {
        if (n.graph != this) {
            n.graph = this;
            n.id = nextId++;
        }
    }

    /** Puts the node on the top level, under the hidden root. */
    public void addCluster(MBaseNode node) {
        addNode(root, node);
    }

    /** Links the child under the parent. */
    public void addNode(MBaseNode parent, MBaseNode child) {
        register(parent);
        register(child);
        parent.addChild(child);
    }

    public int numOfTopLevelClusters() {
        return root.getNumberOfChildren();
    }

    public MBaseNode getTopLevelCluster(int i) {
        MBaseNode c = root.getFirstChild();
        for (int k = 0; k < i; k++) {
            c = c.getFollower();
        }
        return c;
    }

    /** The number of levels: the depth of the deepest node (the root is at 0). */
    public int getDepth() {
        int d = 0;
        List<MBaseNode> todo = new ArrayList<MBaseNode>();
        todo.add(root);
        while (!todo.isEmpty()) {
            MBaseNode n = todo.remove(todo.size() - 1);
            d = Math.max(d, n.getDepth());
            MBaseNode c = n.getFirstChild();
            for (int k = 0; k < n.getNumberOfChildren(); k++, c = c.getFollower()) {
                todo.add(c);
            }
        }
        return d;
    }
}
