package beldetia.jchem.base.persister.method;

import com.google.common.base.Function;

/**
 * A way of storing objects given by two functions: one makes the stored form (null if the object
 * is not stored this way), the other restores the object from it.
 *
 * @param <T> the objects stored
 * @param <P> the stored form
 */
public abstract class FunctionBasedPersistencyMethod<T, P> {

    private final Function<T, P> persister;
    private final Function<P, T> restorer;

    protected FunctionBasedPersistencyMethod(Function<T, P> persister, Function<P, T> restorer) {
        this.persister = persister;
        this.restorer = restorer;
    }

    /** The stored form of the object, or null if this method does not store it. */
    public P persist(T object) {
        return persister.apply(object);
    }

    /** The object restored from its stored form, or null if the form is not this method's. */
    public T restore(P persisted) {
        return restorer.apply(persisted);
    }
}
