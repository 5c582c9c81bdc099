package beldetia.jchem.db;

import beldetia.jchem.base.persist.impl.sql.SqlStructureCollectionMetaData;
import beldetia.jchem.file.ProgressWriter;
import beldetia.util.ConnectionHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Recalculates chemical-term columns of a structure table from their expressions. No
 * chemical-terms evaluator is part of this code base: a table with rows ends in a
 * {@link RecalculationException} naming the term; an empty table has nothing to calculate.
 */
public class CTColumnRegenerator {

    private final ConnectionHandler ch;
    private final String table;
    private final String[] columns;
    private final ProgressWriter pw;
    private final String srcTable;

    /**
     * @param ch the connection
     * @param table the structure (or index) table
     * @param columns the chemical-term columns to calculate
     * @param pw receives progress and messages
     * @param startId the first cd_id to calculate
     * @param srcTable the table the structures come from (an index table's base table), or null
     * @param srcColumn its structure column, or null
     */
    public CTColumnRegenerator(ConnectionHandler ch, String table, String[] columns, ProgressWriter pw,
            int startId, String srcTable, String srcColumn) {
        this.ch = ch;
        this.table = table;
        this.columns = columns;
        this.pw = pw;
        this.srcTable = srcTable;
    }

    public void run() throws RecalculationException, SQLException {
        SqlStructureCollectionMetaData md = new SqlStructureCollectionMetaData(ch, srcTable != null, table);
        long rows;
        Statement st = ch.getConnection().createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table);
            rs.next();
            rows = rs.getLong(1);
        } finally {
            st.close();
        }
        for (String column : columns) {
            String term = md.getChemTermForColumn(column);
            if (rows > 0) {
                RecalculationException e = new RecalculationException("Chemical term " + term + " of column "
                        + column + " cannot be evaluated: no chemical-terms evaluator");
                pw.addMessage(ProgressWriter.ERROR, e.getMessage(), e);
                throw e;
            }
            pw.addMessage(ProgressWriter.INFO, "No rows to calculate for " + column, null);
        }
        pw.setValue(100);
    }
}
