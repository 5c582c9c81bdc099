package beldetia.jchem.db;

import beldetia.util.ConnectionHandler;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Statistics of a structure table, as text for a reader.
 */
public class TableStatistics {

    private final boolean indexTable;

    /**
     * @param indexTable whether the table is an index table of the cartridge
     */
    public TableStatistics(boolean indexTable) {
        this.indexTable = indexTable;
    }

    /**
     * The table's rows, its invalid structures (rows marked cd_invalid) and its distinct
     * structures (hash values), one a line.
     */
    public String getPrintableStats(ConnectionHandler ch, String tableName) throws SQLException {
        Statement st = ch.getConnection().createStatement();
        try {
            ResultSetMetaData md = st.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 0").getMetaData();
            boolean hasInvalid = false;
            for (int i = 1; i <= md.getColumnCount(); i++) {
                hasInvalid |= md.getColumnName(i).equalsIgnoreCase("cd_invalid");
            }
            ResultSet rs = st.executeQuery("SELECT COUNT(*), COUNT(DISTINCT cd_hash)"
                    + (hasInvalid ? ", SUM(cd_invalid)" : "") + " FROM " + tableName);
            rs.next();
            StringBuilder sb = new StringBuilder();
            sb.append(indexTable ? "Index table " : "Structure table ").append(tableName).append('\n');
            sb.append("Rows: ").append(rs.getLong(1)).append('\n');
            if (hasInvalid) {
                sb.append("Invalid structures: ").append(rs.getLong(3)).append('\n');
            }
            sb.append("Distinct hash values: ").append(rs.getLong(2)).append('\n');
            return sb.toString();
        } finally {
            st.close();
        }
    }
}
