package beldetia.sss.search;

/**
 * One hit of a structure search: for each query atom, the index of the target atom it matches.
 */
public class SearchHit {

    private final int[] singleHit;

    public SearchHit(int[] singleHit) {
        this.singleHit = singleHit;
    }

    /** The target atom index of each query atom. */
    public int[] getSingleHit() {
        return singleHit;
    }
}
