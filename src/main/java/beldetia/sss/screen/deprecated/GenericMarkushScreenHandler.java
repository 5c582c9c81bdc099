package beldetia.sss.screen.deprecated;

/**
 * A Markush screen: its generator makes the query and target descriptors and the comparator;
 * stored target descriptors come back through fromRawData.
 */
public abstract class GenericMarkushScreenHandler<S extends ScreenStorage, G extends ScreenGenerator<S, C>,
        C extends ScreenComparator<S, G>, O> {

    private final G generator;

    protected GenericMarkushScreenHandler(G generator) {
        this.generator = generator;
    }

    public G getGenerator() {
        return generator;
    }

    /** The descriptor stored as raw data. */
    public abstract S fromRawData(byte[] data);
}
