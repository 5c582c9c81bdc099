package com.beldetia.graph.alg.matcher;

/**
 * Decides whether a query edge may be mapped to a target edge.
 */
public interface EdgeMatcher {

    boolean canEdgesMatch(int queryEdge, int targetEdge);
}
