/*
 * Collects candidate hits as a map from R-group id to a list of distinct fragment indices,
 * alongside the OverlapTree they relate to. Lists are created when first requested, so any lookup
 * makes that id count as a hit. Equality compares the map contents and ignores list order and the
 * tree.
 */
package com.beldetia.markush.overlap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that contains multiple potential hits from the fragment library
 */
class OverlapHitContainer {

    Map<Integer, List<Integer>> hitMap = new HashMap<>();
    OverlapTree overlapTree;

    public void setOverlapTree(OverlapTree overlapTree) {
        this.overlapTree = overlapTree;
    }

    public OverlapTree getOverlapTree() {
        return overlapTree;
    }

    /**
     * The contains check keeps each index at most once per R-group, which equals relies on.
     */
    void addFragment(Integer rGroupId, Integer fragmentIndex) {
        List<Integer> fragmentList = getFragmentList(rGroupId);
        if (!fragmentList.contains(fragmentIndex)) {
            fragmentList.add(fragmentIndex);
        }
    }

    /**
     * Side effect: an unknown id gets a new empty list stored in the map, so afterwards hasHit
     * returns true even though nothing was added.
     */
    List<Integer> getFragmentList(Integer rGroupId) {
        List<Integer> fragmentList = hitMap.get(rGroupId);

        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            hitMap.put(rGroupId, fragmentList);
        }

        return fragmentList;
    }

    Set<Integer> getRGroupIds() {
        return hitMap.keySet();
    }

    boolean hasHit() {
        return !hitMap.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OverlapHitContainer)) {
            return false;
        }

        OverlapHitContainer other = (OverlapHitContainer) obj;

        // Keys must match exactly: same count and every key of other present here.
        boolean result = hitMap.keySet().size() == other.hitMap.size();
        result = result && hitMap.keySet().containsAll(other.hitMap.keySet());

        for (Integer key : hitMap.keySet()) {
            List<Integer> listA = hitMap.get(key);
            List<Integer> listB = other.hitMap.get(key);

            // The && short-circuits once keys differ, so listB is read only when the key sets are
            // equal and it cannot be null. Example: {1=[0,2]} equals {1=[2,0]}, but not {1=[0]}.
            result = result && (listA.size() == listB.size());
            result = result && listA.containsAll(listB);
        }

        return result;
    }

    @Override
    public String toString() {
        return "OverlapHitContainer{"
                + "hitMap=" + hitMap
                + '}';
    }

}
