package beldetia.jchem.cartridge.servlets.indexing;

import beldetia.jchem.cartridge.ColumnDescriptor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings a table to the columns it should have: reads the columns it has from the dictionary
 * and gives the ALTER TABLE statements that add the missing ones and modify those that differ.
 * Columns the table has beyond the wanted ones stay.
 */
public final class TableStructChangeSupport {

    private TableStructChangeSupport() {
    }

    /**
     * The columns of a table, in their order (Oracle's all_tab_columns).
     */
    public static List<ColumnDescriptor> getActualColDefList(Connection conn, String owner, String tableName)
            throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT column_name, data_type, data_precision,"
                + " data_length, data_default, nullable FROM all_tab_columns"
                + " WHERE owner = ? AND table_name = ? ORDER BY column_id");
        try {
            ps.setString(1, owner.toUpperCase());
            ps.setString(2, tableName.toUpperCase());
            ResultSet rs = ps.executeQuery();
            List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
            while (rs.next()) {
                list.add(new ColumnDescriptor(rs));
            }
            return list;
        } finally {
            ps.close();
        }
    }

    /**
     * The statements that give the table the wanted columns.
     * @param tableQName the table's qualified name
     * @param actual the columns it has
     * @param wanted the columns it should have
     */
    public static List<String> getRestructuringSqls(String tableQName, List<ColumnDescriptor> actual,
            ColumnDescriptor[] wanted) {
        List<String> sqls = new ArrayList<String>();
        for (ColumnDescriptor w : wanted) {
            int i = actual.indexOf(w);
            if (i < 0) {
                sqls.add("ALTER TABLE " + tableQName + " ADD (" + w + ")");
                continue;
            }
            ColumnDescriptor a = actual.get(i);
            if (w.isSame(a)) {
                continue;
            }
            // NOT NULL is given only when it changes: Oracle refuses to set it again.
            StringBuilder spec = new StringBuilder(
                    new ColumnDescriptor(w.colName, w.colType, w.colSize, w.dfltValue, false).toString());
            if (w.dfltValue == null && a.dfltValue != null) {
                spec.append(" DEFAULT NULL");
            }
            if (w.notNull != a.notNull) {
                spec.append(w.notNull ? " NOT NULL" : " NULL");
            }
            sqls.add("ALTER TABLE " + tableQName + " MODIFY (" + spec + ")");
        }
        return sqls;
    }
}
