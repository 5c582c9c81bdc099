package com.beldetia.graph.alg.isom;

import com.beldetia.graph.Graph;

/**
 * A query graph with the order in which a matcher maps its vertices.
 */
public interface QueryGraph extends Graph {

    /** The vertex mapped at the given position of the matching order. */
    int getVertexAt(int position);
}
