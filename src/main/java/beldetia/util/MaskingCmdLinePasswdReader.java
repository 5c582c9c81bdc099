package beldetia.util;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Reads a password on the command line: without echo when the program runs on a console,
 * otherwise a line of the stream.
 */
public class MaskingCmdLinePasswdReader {

    /**
     * @return the password, or null at the end of the input
     */
    public static char[] getPassword(InputStream in, String prompt) throws IOException {
        Console console = System.console();
        if (console != null && in == System.in) {
            return console.readPassword("%s", prompt);
        }
        PrintStream out = System.out;
        out.print(prompt);
        out.flush();
        String line = readLine(in);
        return line == null ? null : line.toCharArray();
    }

    /**
     * Reads a line byte by byte, so nothing after it is taken from the stream (other readers
     * share it). Returns null at the end of the stream.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b = in.read();
        if (b < 0) {
            return null;
        }
        while (b >= 0 && b != '\n') {
            buf.write(b);
            b = in.read();
        }
        String line = buf.toString();
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }
}
