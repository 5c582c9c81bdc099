package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a graph: it knows its edges in the order they were added.
 */
public class CNode implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** Edges of this node, in the order they were added. */
    protected List<CEdge> edges = new ArrayList<CEdge>();

    /** The graph that holds this node, or null. */
    protected CGraph parent;

    public int getEdgeCount() {
        return edges.size();
    }

    public CEdge getEdge(int i) {
        return edges.get(i);
    }

    public CGraph getParentGraph() {
        return parent;
    }

    /** Returns the edge that joins this node to n, or null. */
    public CEdge getEdgeTo(CNode n) {
        for (CEdge e : edges) {
            if (e.getOtherNode(this) == n) {
                return e;
            }
        }
        return null;
    }
}
