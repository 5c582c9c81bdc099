package beldetia.jchem.cartridge.dbsession;

import java.sql.Connection;

/**
 * A session over a JDBC connection opened outside the database (a client program).
 */
public class ClientSideSession extends DbSessionBase {

    private final Connection connection;

    public ClientSideSession(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean isOnServerSide() {
        return false;
    }
}
