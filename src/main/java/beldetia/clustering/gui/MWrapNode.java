package beldetia.clustering.gui;

import beldetia.clustering.MBaseNode;
import beldetia.clustering.MGraph;
import beldetia.marvin.beans.MViewPane;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The tree node of {@link MTreeModel}: wraps a node of the hierarchy. Its children are wrapped
 * once and kept, in an order the sorts change, so each child is the same object every time.
 */
public class MWrapNode {

    private MBaseNode node;
    private MWrapNode[] children;
    private MViewPane viewPane;

    public MWrapNode(MBaseNode node) {
        this.node = node;
    }

    public MBaseNode getNode() {
        return node;
    }

    public int getNumberOfChildren() {
        return node.getNumberOfChildren();
    }

    public MWrapNode getChild(int i) {
        if (children == null) {
            children = new MWrapNode[node.getNumberOfChildren()];
            MBaseNode c = node.getFirstChild();
            for (int k = 0; k < children.length; k++, c = c.getFollower()) {
                children[k] = new MWrapNode(c);
            }
        }
        return children[i];
    }

    /** The number of ranged properties of the graph. */
    public int numberOfProperties() {
        int n = 0;
        for (int i = 0; i < node.getGraph().numberOfProperties(); i++) {
            n += node.getGraph().isRangedProperty(i) ? 1 : 0;
        }
        return n;
    }

    /** The key of the i-th ranged property. */
    public String getPropertyKey(int i) {
        return node.getGraph().getRangePropertyKey(i);
    }

    public double getPropertyMin(int i) {
        return node.getGraph().getPropertyMin(getPropertyKey(i), node);
    }

    public double getPropertyMax(int i) {
        return node.getGraph().getPropertyMax(getPropertyKey(i), node);
    }

    public double getPropertyAverage(int i) {
        return node.getGraph().getPropertyAverage(getPropertyKey(i), node);
    }

    /** A viewer of the node's molecule, made once. */
    public MViewPane getViewPane() {
        if (viewPane == null) {
            viewPane = new MViewPane();
            viewPane.setM(0, node.getMolecule());
        }
        return viewPane;
    }

    /** Orders the children, and theirs, by the property (a cluster's average), smallest first. */
    public void sortRecursively(final String key) {
        final MGraph g = node.getGraph();
        sortRecursively(new Comparator<MWrapNode>() {
            public int compare(MWrapNode a, MWrapNode b) {
                return Double.compare(g.getPropertyAverage(key, a.node), g.getPropertyAverage(key, b.node));
            }
        });
    }

    /** Orders the children, and theirs, by the number of molecules under them, largest first. */
    public void sortRecursivelyBySize() {
        sortRecursively(new Comparator<MWrapNode>() {
            public int compare(MWrapNode a, MWrapNode b) {
                return b.node.getLeafNodeCount() - a.node.getLeafNodeCount();
            }
        });
    }

    private void sortRecursively(Comparator<MWrapNode> c) {
        if (getNumberOfChildren() == 0) {
            return;
        }
        getChild(0);
        Arrays.sort(children, c);
        for (MWrapNode w : children) {
            w.sortRecursively(c);
        }
    }

    /** Drops the wrappers below, and the viewers. */
    public void destructRecursively() {
        if (children != null) {
            for (MWrapNode w : children) {
                w.destructRecursively();
            }
        }
        children = null;
        viewPane = null;
        node = null;
    }

    /** The text of the tree: a cluster's ID, a molecule's "ID" property (as the ID column). */
    @Override
    public String toString() {
        return node.hasChildren() || node.getProperty("ID") == null ? String.valueOf(node.getID()) : node.getProperty("ID");
    }
}
