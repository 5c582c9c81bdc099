package beldetia.jchem.cartridge;

import beldetia.jchem.cartridge.dbsession.DbSession;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The cartridge's metadata in the database: the master property table jc_idx_property of a
 * schema.
 */
public class JcMetaDataFunctions {

    public static final String MASTER_PROPERTY_TABLE = "jc_idx_property";

    private final DbSession dbSession;

    public JcMetaDataFunctions(DbSession dbSession) {
        this.dbSession = dbSession;
    }

    /**
     * Updates the property's row in the schema's master property table, or inserts it when
     * there is none. A null schema means the table the session's user sees unqualified, that of
     * the cartridge owner.
     */
    public void setMasterProperty(String schema, String name, String value) throws SQLException {
        String table = (schema == null ? "" : schema + ".") + MASTER_PROPERTY_TABLE;
        PreparedStatement pstmt = dbSession.prepareStatementNoCache(
                "update " + table + " set prop_value = ? where prop_name = ?");
        int count;
        try {
            pstmt.setString(1, value);
            pstmt.setString(2, name);
            count = pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
        if (count == 0) {
            pstmt = dbSession.prepareStatementNoCache(
                    "insert into " + table + " (prop_name, prop_value) values (?, ?)");
            try {
                pstmt.setString(1, name);
                pstmt.setString(2, value);
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }
        }
    }
}
