/*
 * A single shared {0} set whose changing operations throw, so every holder of the instance sees
 * the same value.
 */
package beldetia.sss.screen.deprecated;

/**
 * The set {0}, shared and unchangeable.
 */
public final class ZeroOnlyIntegerSet extends IntegerSet {
    private static final long serialVersionUID = 1L;

    public static final ZeroOnlyIntegerSet INSTANCE = new ZeroOnlyIntegerSet();

    private ZeroOnlyIntegerSet() {
        super(0, 0);
    }

    @Override
    public void sumWith(IntegerSet other) {
        throw new UnsupportedOperationException("The zero set cannot change.");
    }

    @Override
    public void unionWith(IntegerSet other) {
        throw new UnsupportedOperationException("The zero set cannot change.");
    }

    /**
     * Deserializing yields the shared INSTANCE rather than a second copy.
     */
    private Object readResolve() {
        return INSTANCE;
    }
}
