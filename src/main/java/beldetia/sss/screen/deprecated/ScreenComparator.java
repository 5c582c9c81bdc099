package beldetia.sss.screen.deprecated;

/**
 * Compares a query descriptor with a target descriptor: false means the target cannot hold the
 * query (substructure), or cannot equal it (full structure search).
 */
public abstract class ScreenComparator<S extends ScreenStorage, G extends ScreenGenerator> {

    private final G generator;
    private S queryDescriptor;
    private S targetDescriptor;
    private boolean fullStructureSearch;

    protected ScreenComparator(G generator) {
        this.generator = generator;
    }

    public G getGenerator() {
        return generator;
    }

    public S getQueryDescriptor() {
        return queryDescriptor;
    }

    public void setQueryDescriptor(S d) {
        queryDescriptor = d;
    }

    public S getTargetDescriptor() {
        return targetDescriptor;
    }

    public void setTargetDescriptor(S d) {
        targetDescriptor = d;
    }

    public boolean isFullStructureSearch() {
        return fullStructureSearch;
    }

    public void setFullStructureSearch(boolean b) {
        fullStructureSearch = b;
    }

    public abstract boolean compare() throws ScreenComparatorException;
}
