package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A graph of nodes and edges, kept in lists in the order they were added.
 */
public class CGraph implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    protected List<CNode> nodes = new ArrayList<CNode>();
    protected List<CEdge> edgeList = new ArrayList<CEdge>();

    public int getNodeCount() {
        return nodes.size();
    }

    public CNode getNode(int i) {
        return nodes.get(i);
    }

    public int getEdgeCount() {
        return edgeList.size();
    }

    public CEdge getEdge(int i) {
        return edgeList.get(i);
    }

    /** Index of the node in this graph, or -1. */
    public int indexOf(CNode n) {
        return nodes.indexOf(n);
    }

    /** Index of the edge in this graph, or -1. */
    public int indexOf(CEdge e) {
        return edgeList.indexOf(e);
    }

    /** A shallow copy that shares the node and edge lists' objects. */
    @Override
    public CGraph clone() {
        try {
            return (CGraph) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public boolean contains(CNode n) {
        return indexOf(n) >= 0;
    }

    public boolean contains(CEdge e) {
        return edgeList.contains(e);
    }
}
