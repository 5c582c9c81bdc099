package com.beldetia.match;

import beldetia.sss.search.timeout.TimeLimit;

import com.beldetia.graph.alg.isom.SubgraphIsomorphism;
import com.beldetia.graph.alg.matcher.EdgeMatcher;
import com.beldetia.graph.alg.matcher.VertexMatcher;
import com.beldetia.search.model.ChemicalStructure;
import com.google.common.collect.UnmodifiableIterator;

/**
 * Matches a query structure against targets.
 */
public interface StructureMatcher {

    /** The matches of the query in the target, one by one; null matchers accept everything. */
    UnmodifiableIterator<SubgraphIsomorphism> matchTarget(ChemicalStructure target, VertexMatcher vertexMatcher,
            EdgeMatcher edgeMatcher, TimeLimit timeLimit);
}
