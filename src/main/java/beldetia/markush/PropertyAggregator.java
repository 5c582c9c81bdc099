package beldetia.markush;

/**
 * Combines part properties: and for parts present together, or for alternatives.
 */
public interface PropertyAggregator<T> {

    T and(T t1, T t2);

    T or(T t1, T t2);
}
