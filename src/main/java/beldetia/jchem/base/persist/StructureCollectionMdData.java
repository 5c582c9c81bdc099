package beldetia.jchem.base.persist;

/**
 * The molecular descriptor data of a structure collection.
 */
public interface StructureCollectionMdData {
}
