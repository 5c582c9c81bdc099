package beldetia.struc;

import java.io.Serializable;

/**
 * An edge of a graph between two nodes.
 */
public class CEdge implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    protected CNode node1, node2;

    public CEdge(CNode n1, CNode n2) {
        node1 = n1;
        node2 = n2;
    }

    public CNode getNode1() {
        return node1;
    }

    public CNode getNode2() {
        return node2;
    }

    /** Returns the end that is not n; for an edge that does not touch n, node1. */
    public CNode getOtherNode(CNode n) {
        return n == node1 ? node2 : node1;
    }
}
