package beldetia.checkers;

import com.beldetia.search.util.rgmol.RgroupInfo;

import java.util.Set;

/**
 * Finds circular R-group references: an R-group whose chain of parent R-groups reaches itself.
 */
final class CircularRGroupReferenceChecker {

    private CircularRGroupReferenceChecker() {
    }

    /** Whether the parent, or a parent of it on up, is the R-group; visited guards the walk. */
    static boolean findReference(RgroupInfo rgroup, RgroupInfo parent, Set<RgroupInfo> visited) {
        if (parent == rgroup) {
            return true;
        }
        if (parent == null || !visited.add(parent)) {
            return false;
        }
        for (RgroupInfo p : parent.getParentRgroups()) {
            if (findReference(rgroup, p, visited)) {
                return true;
            }
        }
        return false;
    }
}
