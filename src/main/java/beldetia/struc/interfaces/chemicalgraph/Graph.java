package beldetia.struc.interfaces.chemicalgraph;

/**
 * A chemical graph seen by index: nodes (atoms) and connections (bonds).
 */
public interface Graph {

    int getNodeCount();

    int getConnectionCount();

    /** The indexes of the nodes connected to the node. */
    int[] getNeighbors(int node);

    /** The indexes of the connections of the node, in the order of getNeighbors. */
    int[] getConnectionIndexes(int node);

    int getEndPoint1(int connection);

    int getEndPoint2(int connection);
}
