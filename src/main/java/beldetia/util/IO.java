package beldetia.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading and writing whole files and streams.
 */
public class IO {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /** Writes the bytes into the file, replacing it. */
    public static void writeBytes(byte[] data, File f) throws IOException {
        Files.write(f.toPath(), data);
    }

    /** All lines of the reader, which is closed. */
    public static List<String> readLines(BufferedReader r) throws IOException {
        List<String> lines = new ArrayList<String>();
        try {
            String line;
            while ((line = r.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            r.close();
        }
        return lines;
    }

    /** A buffered stream of the file. */
    public static InputStream fileInputStream(File f) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(f));
    }

    /** Everything left in the stream, which is closed. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
