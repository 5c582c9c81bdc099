package beldetia.sss.screen.extstatcheck;

import java.util.Set;

/**
 * Each result index comes from one concrete bond type chosen for every position.
 */
interface BondEnvironmentProjector<BT> {

    /**
     * Enumerates the actual bond environments.
     * @param bonds Atom environments with bond types which were valid in at least one actual bond environment.
     * @return  All valid environment indexes in which occurs one of the specified bond types.
     */
    Set<Integer> enumerate(BT[] bonds);
}
