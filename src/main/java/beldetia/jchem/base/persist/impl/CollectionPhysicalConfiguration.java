package beldetia.jchem.base.persist.impl;

/**
 * How a structure collection is stored.
 */
public interface CollectionPhysicalConfiguration {
}
