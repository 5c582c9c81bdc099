package beldetia.jchem.base.persister;

/**
 * The basic kind of a structure: Markush, query, reaction (or none, a plain molecule).
 */
public class BasicMoleculeTypeData {

    private final boolean markush;
    private final boolean query;
    private final boolean reaction;

    public BasicMoleculeTypeData(boolean markush, boolean query, boolean reaction) {
        this.markush = markush;
        this.query = query;
        this.reaction = reaction;
    }

    public boolean isMarkush() {
        return markush;
    }

    public boolean isQuery() {
        return query;
    }

    public boolean isReaction() {
        return reaction;
    }
}
