package beldetia.jchem.base.persist;

/**
 * An extra column of a structure collection.
 */
public interface AdditionalColumn {
}
