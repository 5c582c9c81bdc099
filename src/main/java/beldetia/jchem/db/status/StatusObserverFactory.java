package beldetia.jchem.db.status;

/**
 * Makes an observer for a set of incidents.
 */
public interface StatusObserverFactory<T> {

    StatusObserver createObserver(T incidentsSetInstance);
}
