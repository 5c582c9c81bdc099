/*
 * Presents a graph as a query graph whose matching order is a breadth-first order worked out once
 * in the constructor. Every other call (counts, neighbours, adjacent edges, end points) goes
 * straight to the wrapped graph. Each component starts at its lowest-index vertex not yet seen. So
 * every later vertex of that component appears after a neighbour.
 */
package com.beldetia.match.substructure;

import com.beldetia.graph.Graph;
import com.beldetia.graph.alg.isom.QueryGraph;

/**
 * A graph as a query graph: its vertices are matched in breadth-first order, so that each vertex
 * after the first of its component has a neighbour matched before it.
 */
public class QueryGraphFromGraph implements QueryGraph {

    private final Graph graph;
    private final int[] order;

    public QueryGraphFromGraph(Graph graph) {
        this.graph = graph;
        int n = graph.getVertexCount();
        order = new int[n];
        boolean[] seen = new boolean[n];
        int size = 0;
        for (int s = 0; s < n; s++) {
            if (seen[s]) {
                continue;
            }
            // A vertex is marked seen when it is appended, not when it is expanded. So a vertex
            // reached from several neighbours enters the order only once, and the order holds each
            // vertex exactly once.
            seen[s] = true;
            order[size++] = s;
            // The order array is also the queue. k runs from the component's start while size
            // grows as neighbours are appended, so the loop stops when the component is used up.
            // Example: edges 0-2 and 2-1, plus an isolated vertex 3. s=0 gives the order 0, 2, 1;
            // s=1 and s=2 are skipped as seen; s=3 appends 3.
            for (int k = size - 1; k < size; k++) {
                for (int v : graph.getNeighbors(order[k])) {
                    if (!seen[v]) {
                        seen[v] = true;
                        order[size++] = v;
                    }
                }
            }
        }
    }

    @Override
    public int getVertexAt(int position) {
        return order[position];
    }

    @Override
    public int getVertexCount() {
        return graph.getVertexCount();
    }

    @Override
    public int getEdgeCount() {
        return graph.getEdgeCount();
    }

    @Override
    public int[] getNeighbors(int vertex) {
        return graph.getNeighbors(vertex);
    }

    @Override
    public int[] getAdjacentEdges(int vertex) {
        return graph.getAdjacentEdges(vertex);
    }

    @Override
    public int[] getEndPoints(int edge) {
        return graph.getEndPoints(edge);
    }
}
