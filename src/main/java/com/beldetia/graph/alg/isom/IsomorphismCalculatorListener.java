package com.beldetia.graph.alg.isom;

/**
 * Told each time a matcher maps a query vertex to a target vertex.
 */
public interface IsomorphismCalculatorListener {

    /**
     * @param liveVertexMapView the current mapping; it changes as the matcher goes on
     */
    void mappingEstablished(OneToOneVertexMap liveVertexMapView, int queryVertex, int targetVertex);
}
