package beldetia.jchem.base.persist.impl;

import beldetia.jchem.base.persist.AdditionalColumn;

/**
 * An extra column of a structure collection.
 */
public class AdditionalColumnImpl implements AdditionalColumn {
}
