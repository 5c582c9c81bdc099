/*
 * Writes large character and binary values into an Oracle database through JDBC. getCLOB builds a
 * session-scoped temporary CLOB that holds the given text. updateBigLOBs locks one row by cd_id
 * and selects the LOB columns named in its field list. It then streams each field's value into the
 * matching locator in list order, and restores the connection's auto-commit state afterwards.
 */
package beldetia.jchem.db;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

public class UpdateHandlerOracle {

    /**
     * Returns CLOB object containing the specified text
     * @param clobData the text of the CLOB
     */
    public static Clob getCLOB(Connection con, String clobData)
    throws SQLException {
        CLOB tempClob = null;

        try {
            // The temporary LOB lives until the session ends unless freed, and it must be opened
            // read-write before its character stream is written.
            tempClob = CLOB.createTemporary(con, true, CLOB.DURATION_SESSION);

            tempClob.open (CLOB.MODE_READWRITE);
            Writer tempClobWriter = tempClob.getCharacterOutputStream ();

            tempClobWriter.write (clobData);

            tempClobWriter.flush ();
            tempClobWriter.close ();
            tempClob.close ();

            return tempClob;
        } catch (Exception e) {
            // If createTemporary itself failed, tempClob is still null and this call throws; the
            // Throwable handler turns that into the same SQLException carrying the original cause.
            try {
                tempClob.freeTemporary();
            } catch (Throwable t) {
                throw new SQLException(e.getMessage(), e);
            }
            throw new SQLException(e.getMessage(), e);
        }
    }

    public static void updateBigLOBs(Connection con, ArrayList bigLOBs, String tableName, int id)
            throws SQLException, IOException {
        // In case of different drivers, such as oracle pool manager that wraps
        // the real connection, obtain the oracle connection using a metadata call.
        // This will allow to call special methods of the oracle connection.
        Connection retrievedConnection = null;
        // Repeats getMetaData().getConnection() until it returns the connection it was called on,
        // unwrapping pool wrappers so the Oracle-specific result set and LOB types become
        // reachable.
        do {
            if (retrievedConnection != null) {
                con = retrievedConnection;
            }
            retrievedConnection = con.getMetaData().getConnection();
        } while (retrievedConnection != con);
        boolean prevAutoCommit = false;
        boolean success = true;
        boolean done = false;
        prevAutoCommit = con.getAutoCommit();
        // The row lock taken by select for update and the LOB writes must share one transaction,
        // so auto-commit is off while they run.
        con.setAutoCommit(false);
        Statement stmt = con.createStatement();
        try {
            String sql = "select ";
            int count = 0;
            for (int x = 0; x < bigLOBs.size(); x++) {
                UpdateHandler.Field field = (UpdateHandler.Field) bigLOBs.get(x);
                if (count++ != 0) {
                    sql += ",";
                }
                sql += field.name;
            }
            // Columns follow the order of bigLOBs, so field x is read at column x+1; for fields A
            // and B, table T and id 5 the query is select A,B from T where cd_id=5 for update.
            sql += " from " + tableName + " where cd_id=" + id + " for update";
            ResultSet rs = stmt.executeQuery(sql);
            try {
                if (rs.next()) {
                    for (int x = 0; x < bigLOBs.size(); x++) {
                        UpdateHandler.Field field = (UpdateHandler.Field) bigLOBs.get(x);
                        OutputStream outstream = null;
                        if (field.type == java.sql.Types.CLOB) {
                            Writer writer;
                            if (rs instanceof OracleResultSet) {
                                CLOB clob = ((OracleResultSet) rs).getCLOB(x + 1);
                                writer = clob.getCharacterOutputStream();
                            } else {
                                Clob clob = rs.getClob(x + 1);
                                // Generic JDBC path; LOB positions are 1-based, so writing starts
                                // at the first character.
                                writer = clob.setCharacterStream(1);
                            }
                            String str = null;
                            if (field.value instanceof byte[]) {
                                // A byte array is decoded as ASCII before it is written as
                                // characters.
                                str = new String((byte[]) field.value, "ASCII");
                                writer.write(str, 0, str.length());
                            } else if (field.value instanceof String) {
                                str = (String) field.value;
                                writer.write(str, 0, str.length());
                            } else if (field.value instanceof Clob) {
                                Clob clobVal = (Clob) field.value;
                                Reader reader = clobVal.getCharacterStream();
                                try {
                                    int read = 0;
                                    // Copies the source CLOB 4096 characters at a time until the
                                    // reader reports end of stream.
                                    char[] buffer = new char[4096];
                                    while ((read = reader.read(buffer)) != -1) {
                                        writer.write(buffer, 0, read);
                                    }
                                } finally {
                                    reader.close();
                                }
                            }
                            writer.flush();
                            writer.close();
                        } else {
                            // Any field type other than CLOB is treated as a BLOB; a String value
                            // is encoded as ASCII, and any other value must be a byte array.
                            if (rs instanceof OracleResultSet) {
                                BLOB blob = ((OracleResultSet) rs).getBLOB(x + 1);
                                outstream = blob.getBinaryOutputStream();
                            } else {
                                Blob blob = rs.getBlob(x + 1);
                                outstream = blob.setBinaryStream(1);
                            }
                            byte[] bytes = null;
                            if (field.value instanceof String) {
                                bytes = ((String) field.value).getBytes("ASCII");
                            } else {
                                bytes = (byte[]) field.value;
                            }
                            outstream.write(bytes);
                            outstream.flush();
                            outstream.close();
                        }
                    }
                } else {
                    // No row has this cd_id, so nothing is written; the SQLException is thrown
                    // only after the statement and connection state have been cleaned up.
                    success = false;
                }
            }
            finally {
                rs.close();
            }
            done = true;
        }
        finally {
            try {
                stmt.close();
            } finally {
                // If auto-commit was already off, the transaction stays open for the caller.
                // Otherwise an unfinished update is rolled back, and turning auto-commit back on
                // commits the completed writes, since JDBC commits when auto-commit changes
                // mid-transaction.
                if (prevAutoCommit) {
                    try {
                        if (!done) {
                            con.rollback();
                        }
                    } finally {
                        con.setAutoCommit(true);
                    }
                }
            }
        }
        if (!success) {
            throw new SQLException("ERROR: JChem could not set LOB values in table " +
                                   tableName + " cd_id=" + id);
        }
    }
}
