package beldetia.sss.screen.deprecated;

/**
 * An integer set made of one value or one range; it can grow into more ranges by the set
 * operations.
 */
public class SingleRangeIntegerSet extends IntegerSet {
    private static final long serialVersionUID = 1L;

    public SingleRangeIntegerSet(int value) {
        super(value, value);
    }

    public SingleRangeIntegerSet(int lo, int hi) {
        super(lo, hi);
    }
}
