package beldetia.jchem.base.persist;

/**
 * The settings of a molecular descriptor of a structure collection.
 */
public interface StructureCollectionMdMetaData {
}
