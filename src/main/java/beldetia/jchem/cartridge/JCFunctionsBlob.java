package beldetia.jchem.cartridge;

import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * BLOB helpers of the stored-procedure entries.
 */
public class JCFunctionsBlob {

    private JCFunctionsBlob() {
    }

    public static byte[] blobToByteArray(Blob blob) throws Exception {
        return blob == null ? null : blob.getBytes(1, (int) blob.length());
    }

    public static String blobToString(Blob blob) throws Exception {
        return JFunctions.decodeDbString(blobToByteArray(blob));
    }

    /** Writes the bytes to the BLOB of the first column of the row selected for update. */
    public static void writeStructureToBlob(ResultSet rs, byte[] bytes) throws Exception {
        Blob blob = rs.getBlob(1);
        OutputStream out = blob.setBinaryStream(1);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** Sets the BLOB column of the row with the cd_id; false when there is no such row. */
    public static boolean loadBlobContent(String tableName, String columnName, byte[] bytes, int cdId)
            throws Exception {
        return load("cd_id", tableName, columnName, bytes, Integer.valueOf(cdId));
    }

    /** Sets the BLOB column of the row of the base table row; false when there is no such row. */
    public static boolean loadBlobContent(String tableName, String columnName, byte[] bytes, String rowid)
            throws Exception {
        return load("rid", tableName, columnName, bytes, rowid);
    }

    private static boolean load(String keyColumn, String tableName, String columnName, byte[] bytes, Object key)
            throws Exception {
        PreparedStatement ps = JavaStoredProcSession.instance().prepareStatementNoCache(
                "UPDATE " + tableName + " SET " + columnName + " = ? WHERE " + keyColumn + " = ?");
        try {
            ps.setBytes(1, bytes);
            ps.setObject(2, key);
            return ps.executeUpdate() > 0;
        } finally {
            ps.close();
        }
    }
}
