/*
 * Reads a result-set column as a string or as bytes, choosing how to read it from the column's SQL
 * type in the metadata. readString sends only binary types to readBytes, and readBytes sends only
 * character types to readString, so the two never call each other in a loop. Large objects are
 * copied through a 4096-element buffer, and streams are closed by try-with-resources. UTF-8 is the
 * encoding in both directions.
 */
package beldetia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Reads text and binary columns whatever their SQL type (VARCHAR, CLOB, BLOB, binary).
 */
public final class DatabaseTools {

    private DatabaseTools() {
    }

    /** The column as a string; a binary column is read as UTF-8. Null for SQL NULL. */
    public static String readString(ResultSet rs, int column) throws SQLException {
        // The type is looked up in the metadata on every call, with no caching.
        int type = rs.getMetaData().getColumnType(column);
        if (type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY
                || type == Types.LONGVARBINARY) {
            // BINARY, VARBINARY and LONGVARBINARY are read by readBytes through rs.getBytes, and
            // only BLOB through its stream.
            byte[] b = readBytes(rs, column);
            return b == null ? null : new String(b, StandardCharsets.UTF_8);
        }
        if (type == Types.CLOB || type == Types.NCLOB) {
            Clob c = rs.getClob(column);
            if (c == null) {
                return null;
            }
            try (Reader r = c.getCharacterStream()) {
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[4096];
                // The loop ends when read returns -1 at the end of the stream. An IOException is
                // wrapped so that callers only need to handle SQLException.
                for (int n; (n = r.read(buf)) > 0; ) {
                    sb.append(buf, 0, n);
                }
                return sb.toString();
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        return rs.getString(column);
    }

    /** The column as bytes; a text column gives its UTF-8 bytes. Null for SQL NULL. */
    public static byte[] readBytes(ResultSet rs, int column) throws SQLException {
        int type = rs.getMetaData().getColumnType(column);
        if (type == Types.BLOB) {
            Blob b = rs.getBlob(column);
            if (b == null) {
                return null;
            }
            try (InputStream in = b.getBinaryStream()) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        // Character columns come back through readString, so a CLOB is read by its stream and then
        // encoded as UTF-8.
        if (type == Types.CLOB || type == Types.NCLOB || type == Types.VARCHAR || type == Types.CHAR
                || type == Types.LONGVARCHAR) {
            String s = readString(rs, column);
            return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
        }
        // Any other type, such as BINARY, is left to the driver's getBytes.
        return rs.getBytes(column);
    }
}
