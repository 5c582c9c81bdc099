package beldetia.jchem.base.persist;

/**
 * A set of structure collections (the structure tables of a property table).
 */
public interface StructureRepository {
}
