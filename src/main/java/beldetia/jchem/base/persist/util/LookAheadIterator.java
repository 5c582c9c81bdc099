package beldetia.jchem.base.persist.util;

import beldetia.jchem.base.persist.PersistenceException;

import java.util.NoSuchElementException;

/**
 * An iterator that reads one element ahead: lookAhead gives the next element, or
 * setExhausted() when there is none.
 */
public abstract class LookAheadIterator<T> implements CloseableExIterator<T, PersistenceException> {

    private T next;
    private boolean ready;
    private boolean exhausted;

    /** The next element, or the value of setExhausted(). */
    protected abstract T lookAhead() throws Exception;

    /** Marks the end; returns null for lookAhead to return. */
    protected T setExhausted() {
        exhausted = true;
        return null;
    }

    @Override
    public boolean hasNext() throws PersistenceException {
        if (!ready && !exhausted) {
            try {
                next = lookAhead();
            } catch (PersistenceException e) {
                throw e;
            } catch (Exception e) {
                throw new PersistenceException(e);
            }
            ready = !exhausted;
        }
        return ready;
    }

    @Override
    public T next() throws PersistenceException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ready = false;
        return next;
    }
}
