package beldetia.util;

import beldetia.core.util.BondTable;
import beldetia.struc.MoleculeGraph;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Calculates shortest path for undirected, non-weighted molecular
 * graph with respect to distance of the nodes.
 */
public class ShortestPath {
    /** number of atoms */
    private int nNodes = 0;
    /** precedency matrix */
    private int[][] pred = null;
    /** distance matrix */
    private int[][] d = null;

    /**
     * Constructs a shortest path calculator 
     * which has to be initialized with a <code>calculate</code> method.
     */
    public ShortestPath() {
    }

    /**
     * Calculates the shortest paths for the specified molecule graph.
     *
     * @param mg calculate the shortest paths for this molecule graph
     */
    public ShortestPath(final MoleculeGraph mg) {
        calculate(mg.getBondTable());
    }

    /**
     * Calculates the shortest paths for the specified bond table.
     *
     * @param smat the underlying adjacency matrix
     */
    public ShortestPath(final BondTable smat) {
        calculate(smat);
    }

    /**
     * Calculates the shortest paths for the specified molecule graph.
     *
     * @param mg calculate the shortest paths for this molecule graph
     */
    public void calculate(final MoleculeGraph mg) {
        calculate(mg.getBondTable());
    }

    /**
     * Returns the length of the path between two nodes.
     * If no path exists, the return value is the number of nodes.
     */
    public int minDist(final int a, final int b) {
        return d[a][b];
    }

    /** 
     * Returns the distance matrix.
     *
     * @return a copy of the distance matrix
     */
    public int[][] getDistanceMatrix() {
        // Copies each entry, so callers cannot change the stored distances.
        final int[][] res = new int[nNodes][nNodes];
        for (int i = 0; i != nNodes; ++i) {
            for (int j = 0; j != nNodes; ++j) {
                res[i][j] = d[i][j];
            }
        }
        return res;
    }

    /**
     * Returns the shortest path between two node as array ending at the target
     * node.
     *
     * @param  a the source node
     * @param  b the target node
     * @return the shortest path as array
     */
    public int[] getPath(final int a, final int b) {
        if (pred[a][b] == -1) {
            return new int[0];
        }
        final int[] path = new int[d[a][b] + 1];
        int len = d[a][b];
        int c = b;
        // The a != c test is required because pred[a][a] is a, not -1, so the walk would otherwise
        // never stop at the source. For a path a-x-b, d is 2 and the array fills as [a, x, b].
        while ((pred[a][c] != -1) && (a != c)) {
            path[len--] = c;
            c = pred[a][c];
        }
        path[len] = a;
        return path;
    }

    /**
     * Returns the shortest path between two node as array ending at the target
     * node.
     *
     * @param  a     the source node
     * @param  b     the target node
     * @param  nodes an integer array to accept the path
     * @return the length the path. Path begins in nodes[0] and ends in
     *         nodes[length-1]
     */
    public int getPath(final int a, final int b, final int[] nodes) {
        if (pred[a][b] == -1) {
            return 0;
        }
        if (nodes.length < d[a][b] + 1) {
            throw new IllegalArgumentException("Array too small");
        }
        final int len = d[a][b] + 1;
        int c = b;
        // Walks d + 1 entries back from b, and after d steps c is a. Entries of nodes beyond len
        // are left unchanged.
        for (int i = len - 1; i >= 0; --i) {
            nodes[i] = c;
            c = pred[a][c];
        }
        nodes[0] = a;
        return len;
    }

    /**
     * Has no effect; the node count is taken from the bond table in
     * <code>calculate</code>.
     *
     * @param n number of nodes
     */
    public void setNNodes(final int n) {
    }

    /**
     * Calculates all shortest path.
     */
    public void calculate(final BondTable btab) {

        nNodes = btab.getAtomCount();

        d = new int[nNodes][nNodes]; //  distance matrix
        pred = new int[nNodes][nNodes];
        for (int i = 0; i != nNodes; ++i) {
            for (int j = 0; j < nNodes; ++j) {
                pred[i][j] = -1;
                // Any real distance is at most nNodes - 1, so nNodes can mark a pair as
                // unreachable.
                d[i][j] = nNodes; // indicate no connection after calculation
            }
        }
        // the neighbor index array for each node
        final int[][] neighbor = new int[nNodes][];
        for (int i = 0; i != nNodes; ++i) {
            // find out the neighbor count
            int neighborCnt = 0;
            // Counting first lets each neighbor row be allocated at its exact size before the
            // second pass fills it.
            for (int j = 0; j < nNodes; j++) {
                if (btab.getBondIndex(i, j) != -1) {
                    ++neighborCnt;
                }
            }
            neighbor[i] = new int[neighborCnt];
            int neighborsFound = 0;
            for (int j = 0; j < nNodes; j++) {
                if (btab.getBondIndex(i, j) != -1) {
                    neighbor[i][neighborsFound++] = j;
                }
            }
        }
        // Each search ends with the queue empty, so one queue serves every source node.
        final Queue<Integer> queue = new LinkedList<Integer>();
        for (int i = 0; i < nNodes; ++i) {
            d[i][i] = 0;
            // Marking the source with itself rather than -1 keeps it from being queued again. It
            // also makes getPath treat a == b as reachable, giving the one-element path [a].
            pred[i][i] = i;
            queue.add(i);
            while (!queue.isEmpty()) {
                final int u = queue.remove().intValue();
                for (int j = 0; j != neighbor[u].length; ++j) {
                    final int v = neighbor[u][j];
                    // A pred of -1 means v is not yet reached from i. Breadth-first order reaches
                    // each node first along a shortest path, so d is set once and is final. Pairs
                    // never reached keep d = nNodes and pred = -1.
                    if (pred[i][v] == -1) {
                        d[i][v] = d[i][u] + 1;
                        pred[i][v] = u;
                        queue.add(v);
                    }
                }
            }
        }
    }

}
