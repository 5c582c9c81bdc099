/*
 * Pairs a JDBC connection with the name of the structure table whose storage it describes; both
 * are fixed when the object is made.
 */
package beldetia.jchem.base.persist.impl.sql;

import beldetia.jchem.base.persist.impl.CollectionPhysicalConfiguration;

import java.sql.Connection;

/**
 * How a structure table is stored.
 */
public class SqlCollectionPhysicalConfiguration implements CollectionPhysicalConfiguration {

    private final Connection connection;
    private final String collection;

    public SqlCollectionPhysicalConfiguration(Connection connection, String collection) {
        this.connection = connection;
        this.collection = collection;
    }
}
