package beldetia.clustering;

import beldetia.struc.Molecule;

/**
 * A node of a cluster hierarchy ({@link MGraph}): its parent, its children as a circular list of
 * siblings, and the structure it holds.
 */
public abstract class MBaseNode {

    MGraph graph;
    int id = -1;
    private MBaseNode parent;
    private MBaseNode firstChild;
    /** The next sibling; the last child's follower is the first child. */
    private MBaseNode follower = this;
    private int childCount;
    private boolean marked;
    /** The colour numbers 1-5 the node carries, as bits (colour i is bit i-1). */
    private int colors;

    /** The structure of the node. */
    public abstract Object getContent();

    public Molecule getMolecule() {
        return (Molecule) getContent();
    }

    public MGraph getGraph() {
        return graph;
    }

    /** The number given by the graph in the order nodes are added; -1 before. */
    public int getID() {
        return id;
    }

    public MBaseNode getParent() {
        return parent;
    }

    public MBaseNode getFirstChild() {
        return firstChild;
    }

    /** The next sibling, circular: the last child is followed by the first. */
    public MBaseNode getFollower() {
        return follower;
    }

    public int getNumberOfChildren() {
        return childCount;
    }

    public boolean hasChildren() {
        return childCount > 0;
    }

    /** Adds the child at the end of the children. */
    void addChild(MBaseNode child) {
        child.parent = this;
        if (firstChild == null) {
            firstChild = child;
            child.follower = child;
        } else {
            MBaseNode last = firstChild;
            while (last.follower != firstChild) {
                last = last.follower;
            }
            last.follower = child;
            child.follower = firstChild;
        }
        childCount++;
    }

    /** The number of nodes without children in the subtree, 1 for such a node itself. */
    public int getLeafNodeCount() {
        if (firstChild == null) {
            return 1;
        }
        int n = 0;
        MBaseNode c = firstChild;
        do {
            n += c.getLeafNodeCount();
            c = c.follower;
        } while (c != firstChild);
        return n;
    }

    /** The distance from the graph's root (0). */
    public int getDepth() {
        return parent == null ? 0 : parent.getDepth() + 1;
    }

    /** The molecule's property of the graph's i-th key as text, "" if unset. */
    public String getProperty(int i) {
        Object o = getMolecule() == null ? null : getMolecule().getPropertyObject(graph.getPropertyKey(i));
        return o == null ? "" : o.toString();
    }

    /** The molecule's property as text, null if unset. */
    public String getProperty(String key) {
        return getMolecule() == null ? null : getMolecule().getProperty(key);
    }

    public boolean isMarked() {
        return marked;
    }

    public void mark() {
        marked = true;
    }

    public void unmark() {
        marked = false;
    }

    /** Marks the nodes k levels below this one; 0 marks this node. */
    public void markLevelUnder(int k) {
        if (k == 0) {
            mark();
            return;
        }
        MBaseNode c = firstChild;
        for (int i = 0; i < childCount; i++, c = c.follower) {
            c.markLevelUnder(k - 1);
        }
    }

    /** The colour numbers as bits (colour i is bit i-1); 0 if the node has none. */
    public int getColor() {
        return colors;
    }

    public boolean hasColor(int i) {
        return (colors & (1 << (i - 1))) != 0;
    }

    /** Adds colour number i (1-5) to the node's colours. */
    public void addColor(int i) {
        colors |= 1 << (i - 1);
    }

    // No node is ever hidden: the "not hidden" walkers walk every node.

    public MBaseNode getFirstNotHiddenChild() {
        return firstChild;
    }

    public MBaseNode getLastChild() {
        MBaseNode c = firstChild;
        for (int i = 1; i < childCount; i++) {
            c = c.follower;
        }
        return c;
    }

    public MBaseNode getLastNotHiddenChild() {
        return getLastChild();
    }

    public MBaseNode getNotHiddenFollower() {
        return follower;
    }

    /** The number of nodes k levels below this one (1: the children). */
    public int numberOfNotHiddenChildren(int k) {
        if (k == 0) {
            return 1;
        }
        int n = 0;
        MBaseNode c = firstChild;
        for (int i = 0; i < childCount; i++, c = c.follower) {
            n += c.numberOfNotHiddenChildren(k - 1);
        }
        return n;
    }

    /**
     * A copy of the molecule (coordinates and atom sets kept) carrying the graph's properties as
     * text: a molecule's values, a cluster's minimum, maximum and average of each ranged one.
     */
    public Molecule getMoleculeWithProperty() {
        Molecule m = getMolecule().cloneMolecule();
        for (int i = m.getPropertyCount() - 1; i >= 0; i--) {
            String key = m.getPropertyKey(i);
            if (!(m.getPropertyObject(key) instanceof String)) {
                m.setPropertyObject(key, null);
            }
        }
        for (int i = 0; i < graph.numberOfProperties(); i++) {
            String key = graph.getPropertyKey(i);
            if (hasChildren() && graph.isRangedProperty(i)) {
                m.setProperty(key + " min", String.valueOf(graph.getPropertyMin(key, this)));
                m.setProperty(key + " max", String.valueOf(graph.getPropertyMax(key, this)));
                m.setProperty(key + " average", String.valueOf(graph.getPropertyAverage(key, this)));
            } else {
                m.setProperty(key, getProperty(key));
            }
        }
        return m;
    }
}
