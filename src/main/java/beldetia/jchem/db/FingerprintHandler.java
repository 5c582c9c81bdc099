package beldetia.jchem.db;

import beldetia.util.ConnectionHandler;

import java.sql.SQLException;

/**
 * The fingerprint settings of a structure table, from its property entries.
 */
final class FingerprintHandler {

    private FingerprintHandler() {
    }

    /** The fingerprint length in bits, Integer.MIN_VALUE when the table has none. */
    static int getNumberOfBits(ConnectionHandler conh, String table, boolean indexTable) throws SQLException {
        String v = DatabaseProperties.getProperty(conh, "table." + table + ".fp.numberOfBits");
        return v == null ? Integer.MIN_VALUE : Integer.parseInt(v);
    }

    /** The structural key columns after the fingerprint: none are made here. */
    static int getNumberOfStructuralFPColumns(ConnectionHandler conh, String table, boolean indexTable) {
        return 0;
    }
}
