package com.beldetia.graph.alg.isom;

/**
 * One complete map of the query vertices into the target.
 */
public class SubgraphIsomorphism implements OneToOneVertexMap {

    private final int[] targets;

    public SubgraphIsomorphism(int[] targets) {
        this.targets = targets.clone();
    }

    @Override
    public int getTarget(int queryVertex) {
        return targets[queryVertex];
    }

    @Override
    public int getQuery(int targetVertex) {
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] == targetVertex) {
                return i;
            }
        }
        return -1;
    }

    /** The target vertex of each query vertex. */
    public int[] getTargets() {
        return targets.clone();
    }
}
