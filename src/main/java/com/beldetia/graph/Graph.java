package com.beldetia.graph;

/**
 * A graph by index: vertices and edges.
 */
public interface Graph {

    int getVertexCount();

    int getEdgeCount();

    int[] getNeighbors(int vertex);

    /** The edges of the vertex, in the order of getNeighbors. */
    int[] getAdjacentEdges(int vertex);

    /** The two end points of the edge. */
    int[] getEndPoints(int edge);
}
