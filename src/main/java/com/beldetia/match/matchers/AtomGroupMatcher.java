package com.beldetia.match.matchers;

import com.beldetia.graph.alg.isom.OneToOneVertexMap;

/**
 * Implementations receive group indices as positions in the group lists given to
 * AtomGroupMatchingExtension.
 */
public interface AtomGroupMatcher {

    /**
     * Checks if two atom groups could match to each other. Atom groups are
     * identified solely by their integer indices.
     *
     * @param queryGroupIndex query group index
     * @param targetGroupIndex target group index
     * @param vertexMap atom mapping of query and target
     * @return TRUE if the groups could match
     */
    boolean canGroupsMatch(int queryGroupIndex, int targetGroupIndex, OneToOneVertexMap vertexMap);
}
