package beldetia.jchem.base.search;

/**
 * A screen of search targets.
 */
public interface Screener {
}
