package com.beldetia.graph.alg.isom;

/**
 * A one-to-one map of query vertices to target vertices.
 */
public interface OneToOneVertexMap {

    /** The target vertex of the query vertex, or -1. */
    int getTarget(int queryVertex);

    /** The query vertex of the target vertex, or -1. */
    int getQuery(int targetVertex);
}
