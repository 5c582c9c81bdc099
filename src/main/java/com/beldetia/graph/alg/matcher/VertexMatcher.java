package com.beldetia.graph.alg.matcher;

/**
 * Decides whether a query vertex may be mapped to a target vertex.
 */
public interface VertexMatcher {

    boolean canVerticesMatch(int queryVertex, int targetVertex);
}
