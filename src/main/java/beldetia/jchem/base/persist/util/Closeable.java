package beldetia.jchem.base.persist.util;

import java.sql.SQLException;

/**
 * A database resource to close.
 */
public interface Closeable {

    void close() throws SQLException;
}
