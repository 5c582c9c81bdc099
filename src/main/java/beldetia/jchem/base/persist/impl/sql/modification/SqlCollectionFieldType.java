package beldetia.jchem.base.persist.impl.sql.modification;

import beldetia.jchem.base.persist.impl.CollectionFieldType;

/**
 * The type of a field of a structure table.
 */
public class SqlCollectionFieldType implements CollectionFieldType {
}
