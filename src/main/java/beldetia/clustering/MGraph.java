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
    /** The marked nodes of the last firstMarked(), and the cursor of nextMarked(). */
    private List<MBaseNode> markedList = new ArrayList<MBaseNode>();
    private int markedCursor;
    /** For each interval of the last getPropertyInIntervalCountsNodeLevel: holds a marked leaf. */
    private boolean[] markedInIntervals = new boolean[0];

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

    /** Every node under the hidden root, parents before their children. */
    private List<MBaseNode> nodes(MBaseNode top) {
        List<MBaseNode> list = new ArrayList<MBaseNode>();
        List<MBaseNode> todo = new ArrayList<MBaseNode>();
        todo.add(top);
        while (!todo.isEmpty()) {
            MBaseNode n = todo.remove(todo.size() - 1);
            if (n != root) {
                list.add(n);
            }
            for (int k = n.getNumberOfChildren() - 1; k >= 0; k--) {
                MBaseNode c = n.getFirstChild();
                for (int j = 0; j < k; j++) {
                    c = c.getFollower();
                }
                todo.add(c);
            }
        }
        return list;
    }

    /** The nodes without children under the node, the node itself if it has none. */
    private List<MBaseNode> leaves(MBaseNode node) {
        List<MBaseNode> list = nodes(node);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).hasChildren()) {
                list.remove(i);
            }
        }
        return list;
    }

    /** Marks the nodes of the level, 1 being the top level. */
    public void markLevel(int level) {
        root.markLevelUnder(level);
    }

    /** Marks the nodes of the level only, unmarking all others. */
    public void markLevelOnly(int level) {
        unmarkAllNodes();
        markLevel(level);
    }

    public void unmarkAllNodes() {
        for (MBaseNode n : nodes(root)) {
            n.unmark();
        }
    }

    public int numOfMarkedNodes() {
        int k = 0;
        for (MBaseNode n : nodes(root)) {
            k += n.isMarked() ? 1 : 0;
        }
        return k;
    }

    /** The first marked node (parents before children), null if none; starts the cursor. */
    public MBaseNode firstMarked() {
        markedList = nodes(root);
        for (int i = markedList.size() - 1; i >= 0; i--) {
            if (!markedList.get(i).isMarked()) {
                markedList.remove(i);
            }
        }
        markedCursor = 0;
        return nextMarked();
    }

    /** The next marked node after the last one given, null at the end. */
    public MBaseNode nextMarked() {
        return markedCursor < markedList.size() ? markedList.get(markedCursor++) : null;
    }

    /** The key of the i-th ranged property. */
    public String getRangePropertyKey(int i) {
        for (int k = 0; k < propKeys.length; k++) {
            if (isRangedProperty(k) && i-- == 0) {
                return propKeys[k];
            }
        }
        throw new IllegalArgumentException("No ranged property " + i);
    }

    /** The property object of the node's molecule. */
    public Object getProperty(String key, MBaseNode node) {
        return node.getMolecule() == null ? null : node.getMolecule().getPropertyObject(key);
    }

    /** The values of a ranged property of the leaves under the node. */
    private double[] values(String key, List<MBaseNode> leaves) {
        int k = java.util.Arrays.asList(propKeys).indexOf(key);
        if (k < 0 || !isRangedProperty(k)) {
            throw new IllegalArgumentException("Not a ranged property: " + key);
        }
        double[] v = new double[leaves.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = ((Number) getProperty(key, leaves.get(i))).doubleValue();
        }
        return v;
    }

    /** The smallest value of a ranged property among the leaves under the node. */
    public double getPropertyMin(String key, MBaseNode node) {
        double min = Double.POSITIVE_INFINITY;
        for (double v : values(key, leaves(node))) {
            min = Math.min(min, v);
        }
        return min;
    }

    public double getPropertyMax(String key, MBaseNode node) {
        double max = Double.NEGATIVE_INFINITY;
        for (double v : values(key, leaves(node))) {
            max = Math.max(max, v);
        }
        return max;
    }

    public double getPropertyAverage(String key, MBaseNode node) {
        double[] vs = values(key, leaves(node));
        double sum = 0;
        for (double v : vs) {
            sum += v;
        }
        return sum / vs.length;
    }

    /**
     * The number of leaves under the node whose value of the ranged property falls in each of n
     * equal intervals of min..max (the last one closed); see {@link #areMarkedInIntervals()}.
     */
    public int[] getPropertyInIntervalCountsNodeLevel(String key, MBaseNode node, double min, double max, int n) {
        List<MBaseNode> leaves = leaves(node);
        double[] vs = values(key, leaves);
        int[] counts = new int[n];
        markedInIntervals = new boolean[n];
        for (int i = 0; i < vs.length; i++) {
            int k = max > min ? (int) ((vs[i] - min) / (max - min) * n) : 0;
            k = Math.max(0, Math.min(n - 1, k));
            counts[k]++;
            markedInIntervals[k] |= leaves.get(i).isMarked();
        }
        return counts;
    }

    /** For each interval of the last interval count: whether it holds a marked leaf. */
    public boolean[] areMarkedInIntervals() {
        return markedInIntervals;
    }
}
