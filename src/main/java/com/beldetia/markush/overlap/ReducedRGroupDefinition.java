/*
 * Pairs an R-group id with the set of fragment indices kept from it, plus a real id that the
 * constructor leaves null. equals compares only rGroupId and the index set.
 */
package com.beldetia.markush.overlap;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds an R-group id together with the indices of the fragments kept from its definition.
 */
public class ReducedRGroupDefinition {

    Integer rGroupId;
    Set<Integer> fragmentIndices = new HashSet<>();
    Integer realRGroupId;

    ReducedRGroupDefinition(final Integer rGroupId, final Set<Integer> fragmentIndices) {
        this.rGroupId = rGroupId;
        // The caller's set itself is stored, replacing the default empty set.
        this.fragmentIndices = fragmentIndices;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof ReducedRGroupDefinition) {
            final ReducedRGroupDefinition other = (ReducedRGroupDefinition) obj;
            // realRGroupId is ignored here; a null rGroupId throws NullPointerException.
            return rGroupId.equals(other.rGroupId) && fragmentIndices.equals(other.fragmentIndices);
        }
        return false;
    }

}
