package com.beldetia.match.matchers;

import beldetia.common.util.IntVector;

import com.beldetia.graph.alg.isom.IsomorphismCalculatorListener;
import com.beldetia.graph.alg.isom.OneToOneVertexMap;
import com.beldetia.graph.alg.matcher.VertexMatcher;
import com.beldetia.match.model.AtomGroup;

import java.util.List;

/**
 * Makes sure that atom groups can also match during vertex matching.
 * A query atom can only be mapped to a target atom if both are contained in
 * the same number of groups, and each group containing the query atom can
 * match at least one group containing the target atom.
 */
public class AtomGroupMatchingExtension implements VertexMatcher, IsomorphismCalculatorListener {

    private final AtomGroupMatcher groupMatcher;

    /**
     * Entry a holds the indices of the groups containing atom a; it is empty when atom a is in no
     * group.
     */
    private final IntVector[] targetAtomGroupsByAtomIndex;

    private final IntVector[] queryAtomGroupsByAtomIndex;

    private OneToOneVertexMap vertexMap;

    /**
     * Ensure indexes of query groups are the same as the indices used by the
     * matchers.
     *
     * @param queryAtomGroups query atom groups
     * @param targetAtomGroups target atom groups
     * @param queryAtomCount number of query atoms
     * @param targetAtomCount number of target atoms
     * @param groupMatcher matcher deciding whether two groups can match
     */
    public AtomGroupMatchingExtension(List<? extends AtomGroup> queryAtomGroups, List<? extends AtomGroup> targetAtomGroups, int queryAtomCount, int targetAtomCount, AtomGroupMatcher groupMatcher) {
        this.groupMatcher = groupMatcher;
        queryAtomGroupsByAtomIndex = collectAtomGroupsByAtomIndex(queryAtomGroups, queryAtomCount);
        targetAtomGroupsByAtomIndex = collectAtomGroupsByAtomIndex(targetAtomGroups, targetAtomCount);
    }

    /**
     * Every atom gets its own vector, so ungrouped atoms yield an empty one, never null. Group
     * atom indices must lie below atomCount. An atom listed twice in one group gets that group
     * index twice.
     */
    private IntVector[] collectAtomGroupsByAtomIndex(List<? extends AtomGroup> atomGroups, int atomCount) {
        IntVector[] atomGroupsByAtomIndex = new IntVector[atomCount];
        for (int i = 0; i < atomCount; i++) {
            atomGroupsByAtomIndex[i] = new IntVector();
        }
        for (int groupIndex = 0; groupIndex < atomGroups.size(); groupIndex++) {
            AtomGroup atomGroup = atomGroups.get(groupIndex);
            int[] atomsInGroup = atomGroup.getContainedAtoms();
            for (int j = 0; j < atomsInGroup.length; j++) {
                atomGroupsByAtomIndex[atomsInGroup[j]].add(groupIndex);
            }
        }
        return atomGroupsByAtomIndex;
    }

    @Override
    public boolean canVerticesMatch(int queryVertex, int targetVertex) {
        // check if each query group of the currently mapped query vertex can be mapped
        // to one of the groups that contain the target vertex

        IntVector queryGroups = queryAtomGroupsByAtomIndex[queryVertex];
        IntVector targetGroups = targetAtomGroupsByAtomIndex[targetVertex];

        // With equal counts of zero, the loop below is skipped, so two ungrouped atoms always
        // match.
        if (queryGroups.size() != targetGroups.size()) {
            return false;
        }

        // for each query group we need at least one match from the target groups
        for (int i = 0; i < queryGroups.size(); i++) {
            int queryGroupIndex = queryGroups.get(i);
            boolean currentQueryGroupMatched = false;
            // Several query groups may be satisfied by the same target group; no one-to-one
            // pairing of groups is enforced.
            for (int j = 0; j < targetGroups.size(); j++) {
                // vertexMap stays null until the first mappingEstablished call, so matchers must
                // accept null while the first vertex pair is checked.
                if (groupMatcher.canGroupsMatch(queryGroupIndex, targetGroups.get(j), vertexMap)) {
                    currentQueryGroupMatched = true;
                    break;
                }
            }
            if (!currentQueryGroupMatched) {
                return false;
            }
        }

        return true;
    }

    /**
     * From now on we only use this view object
     *
     * @param liveVertexMapView live view of the current vertex mapping
     * @param queryVertex mapped query vertex
     * @param targetVertex mapped target vertex
     */
    @Override
    public void mappingEstablished(OneToOneVertexMap liveVertexMapView, int queryVertex, int targetVertex) {
        // Stores the live view itself, so later mapping changes show through it without another
        // call.
        vertexMap = liveVertexMapView;
    }

}
