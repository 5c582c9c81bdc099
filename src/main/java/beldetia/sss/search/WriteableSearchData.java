package beldetia.sss.search;

/**
 * Search data that can be filled: atom count, atomic and mass numbers, bond counts.
 */
public interface WriteableSearchData {

    void setAtomCount(int atomsInSearch);

    void setAtno(int atomIndex, int atomicNumber);

    void setMassno(int atomIndex, int massno);

    void setBondCounts(int[] bondCounts);
}
