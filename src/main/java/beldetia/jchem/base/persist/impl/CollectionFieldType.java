package beldetia.jchem.base.persist.impl;

/**
 * The type of a field of a structure collection.
 */
public interface CollectionFieldType {
}
