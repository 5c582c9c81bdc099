package beldetia.sss.search;

/**
 * Search data that can be read: atom count, atomic and mass numbers.
 */
public interface ReadOnlySearchData {

    int getAtomCount();

    int getAtno(int atomIndex);

    int getMassno(int atomIndex);
}
