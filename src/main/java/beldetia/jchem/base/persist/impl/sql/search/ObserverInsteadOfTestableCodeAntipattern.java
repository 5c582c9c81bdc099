package beldetia.jchem.base.persist.impl.sql.search;

/**
 * Handed to the log-table cache updaters by whoever observes their steps; the steps here tell
 * it nothing.
 */
public interface ObserverInsteadOfTestableCodeAntipattern {
}
