package beldetia.jchem.base.persist.util;

/**
 * An iterator whose steps may fail with an exception of type E, and that must be closed.
 */
public interface CloseableExIterator<T, E extends Exception> {

    T next() throws E;

    boolean hasNext() throws E;

    void close() throws E;
}
