package beldetia.sss.search;

/**
 * Options of a search between molecules.
 */
public class MolSearchOptions extends SearchOptions {

    private static final long serialVersionUID = 1L;

    public MolSearchOptions(int searchType) {
        super(searchType);
    }
}
