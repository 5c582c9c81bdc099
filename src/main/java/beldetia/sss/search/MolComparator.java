package beldetia.sss.search;

import beldetia.struc.Molecule;

/**
 * A search plug-in that refines matching: where {@link #isUseful} holds, the search asks it about
 * each atom pair (compareAtoms) and about each hit prefix (compareHit, target atoms one-based).
 * The original atom maps (getOrig*) are the identity here: the search works on the molecules as
 * given.
 */
public abstract class MolComparator {

    protected Molecule query;
    protected Molecule target;

    public void setQuery(Molecule q) {
        query = q;
    }

    public void setTarget(Molecule t) {
        target = t;
    }

    /** Whether the search should ask this comparator for these molecules. */
    boolean isUseful(Molecule q, Molecule t, StructureSearch s) {
        return isUsefulForQuery() == 0 || isUsefulForTarget() == 0;
    }

    /** Whether query atom a1 may match target atom a2. */
    public boolean compareAtoms(int a1, int a2) {
        return true;
    }

    /**
     * Whether the hit prefix is acceptable: internalHit[i] is the one-based target atom of query
     * atom i, for i below internalHitLength.
     */
    public boolean compareHit(int[] internalHit, int internalHitLength) {
        return true;
    }

    /** 0 if the query needs this comparator, else a reason code. */
    public int isUsefulForQuery() {
        return 0;
    }

    /** 0 if the target needs this comparator, else a reason code. */
    public int isUsefulForTarget() {
        return 0;
    }

    protected int getOrigQueryAtom(int i) {
        return i;
    }

    protected int getOrigTargetAtom(int i) {
        return i;
    }

    protected int getOrigQueryNeighbour(int i) {
        return i;
    }

    protected int getOrigTargetNeighbour(int i) {
        return i;
    }
}
