package beldetia.jchem.cartridge.jctable;

import beldetia.jchem.cartridge.dbsession.DbSession;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the values of a table's extra and chemical-terms columns as text.
 */
public class ColumnTypeHandler {

    private ColumnTypeHandler() {
    }

    public static String getValue(DbSession dbSession, String tableQName, String jcptName, boolean isJChemTable,
            String colName, ResultSet rs, int index) throws SQLException {
        return rs.getString(index);
    }

    /** An empty value is stored as NULL. */
    public static void setValue(DbSession dbSession, String tableQName, String jcptName, boolean isJChemTable,
            String colName, String value, PreparedStatement ps, int index) throws SQLException {
        if (value == null || value.length() == 0) {
            ps.setNull(index, java.sql.Types.VARCHAR);
        } else {
            ps.setString(index, value);
        }
    }
}
