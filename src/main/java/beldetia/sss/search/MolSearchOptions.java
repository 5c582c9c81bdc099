package beldetia.sss.search;

/**
 * Options of a search between molecules.
 */
public class MolSearchOptions extends SearchOptions {

    private static final long serialVersionUID = 1L;

    public MolSearchOptions(int searchType) {
        super(searchType);
    }

    private boolean markushEnabled;

    /** Whether Markush structures are searched as Markush (their enumerated members). */
    public boolean isMarkushEnabled() {
        return markushEnabled;
    }

    public void setMarkushEnabled(boolean markushEnabled) {
        this.markushEnabled = markushEnabled;
    }
}
