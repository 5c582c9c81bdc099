/*
 * Keeps the connection handler that this repository of structure tables works through.
 */
package beldetia.jchem.base.persist.impl.sql;

import beldetia.jchem.base.persist.StructureRepository;
import beldetia.util.ConnectionHandler;

/**
 * The structure tables of the handler's property table.
 */
public class SqlStructureRepositoryImpl implements StructureRepository {

    private final ConnectionHandler connectionHandler;

    public SqlStructureRepositoryImpl(ConnectionHandler connectionHandler) {
        this.connectionHandler = connectionHandler;
    }
}
