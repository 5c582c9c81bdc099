package beldetia.marvin;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SketchApplicationTest {

    @Test
    public void helpPrintsUsageWithoutWindow() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            SketchApplication.main(new String[] {"x.mol", "--help"});
        } finally {
            System.setOut(old);
        }
        String s = out.toString();
        assertTrue(s, s.contains("Usage: msketch [options] [files or URLs...]"));
        assertTrue(s, s.contains("--serialize"));
    }
}
