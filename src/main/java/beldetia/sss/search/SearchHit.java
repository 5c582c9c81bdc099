package beldetia.sss.search;

/**
 * One hit of a search: the target atom index of each query atom.
 */
public class SearchHit {

    private final int[] singleHit;

    public SearchHit(int[] singleHit) {
        this.singleHit = singleHit;
    }

    public int[] getSingleHit() {
        return singleHit;
    }
}
