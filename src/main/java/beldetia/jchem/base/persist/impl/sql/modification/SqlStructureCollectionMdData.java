/*
 * Keeps a connection, a structure table name and a flag that tells whether the database is Oracle,
 * for working with that table's descriptor tables.
 */
package beldetia.jchem.base.persist.impl.sql.modification;

import beldetia.jchem.base.persist.StructureCollectionMdData;

import java.sql.Connection;

/**
 * The descriptor tables of a structure table.
 */
public class SqlStructureCollectionMdData implements StructureCollectionMdData {

    private final Connection connection;
    private final String collection;
    private final boolean oracle;

    public SqlStructureCollectionMdData(Connection connection, String collection, boolean oracle) {
        this.connection = connection;
        this.collection = collection;
        this.oracle = oracle;
    }
}
