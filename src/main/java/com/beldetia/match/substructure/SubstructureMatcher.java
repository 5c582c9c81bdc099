/*
 * Runs substructure search over chemical structures. The query is wrapped once as a query graph at
 * construction. Each target is wrapped in the same adapter and handed to a VF2 builder, together
 * with the caller's vertex matcher, edge matcher and time limit. The builder yields the subgraph
 * isomorphisms as an iterator.
 */
package com.beldetia.match.substructure;

import beldetia.sss.search.timeout.TimeLimit;

import com.beldetia.graph.Graph;
import com.beldetia.graph.alg.isom.QueryGraph;
import com.beldetia.graph.alg.isom.SubgraphIsomorphism;
import com.beldetia.graph.alg.isom.VF2Builder;
import com.beldetia.graph.alg.matcher.EdgeMatcher;
import com.beldetia.graph.alg.matcher.VertexMatcher;
import com.beldetia.match.StructureMatcher;
import com.beldetia.search.model.ChemicalStructure;
import com.google.common.collect.UnmodifiableIterator;

public class SubstructureMatcher implements StructureMatcher {
	/**
	 * Built once per matcher and reused for every target passed to matchTarget.
	 */
	private final QueryGraph queryGraph;

	public SubstructureMatcher(ChemicalStructure query) {
		this.queryGraph = new QueryGraphFromGraph(new GraphAdapter(query));
	}

	@Override
	public UnmodifiableIterator<SubgraphIsomorphism> matchTarget(ChemicalStructure target, VertexMatcher vertexMatcher,
			EdgeMatcher edgeMatcher, TimeLimit timeLimit) {
		return new VF2Builder(queryGraph, new GraphAdapter(target))
				.setVertexMatcher(vertexMatcher)
				.setEdgeMatcher(edgeMatcher)
				.setTimeLimit(timeLimit)
				.createVF2();
	}

	/**
	 * Exposes a chemical graph through the generic graph interface by mapping vertex and edge
	 * calls onto node and connection calls.
	 */
	public static class GraphAdapter implements Graph {
		private final beldetia.struc.interfaces.chemicalgraph.Graph graph;

		public GraphAdapter(beldetia.struc.interfaces.chemicalgraph.Graph graph) {
			this.graph = graph;
		}

		@Override
		public int getVertexCount() {
			return graph.getNodeCount();
		}

		@Override
		public int getEdgeCount() {
			return graph.getConnectionCount();
		}

		@Override
		public int[] getNeighbors(int vertex) {
			return graph.getNeighbors(vertex);
		}

		@Override
		public int[] getAdjacentEdges(int vertex) {
			return graph.getConnectionIndexes(vertex);
		}

		@Override
		public int[] getEndPoints(int edge) {
			// Returns a fresh two-element array for each call, with end point 1 first.
			return new int[] { graph.getEndPoint1(edge), graph.getEndPoint2(edge) };
		}
	}
}
