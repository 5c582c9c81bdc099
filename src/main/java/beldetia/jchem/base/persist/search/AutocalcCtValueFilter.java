package beldetia.jchem.base.persist.search;

/**
 * Reads the stored values of automatically calculated chemical terms columns.
 */
public interface AutocalcCtValueFilter {
}
