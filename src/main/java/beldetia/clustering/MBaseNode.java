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
}
