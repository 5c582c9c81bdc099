package beldetia.naming.document.annotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The annotate command through CommandLineApp.run; paths ending in System.exit in a child JVM. */
public class CommandLineAppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The README's launcher, for the child JVM. */
    public static void main(String[] args) throws Exception {
        System.exit(new CommandLineApp().run(args));
    }

    private static final String PAGE = "<html><head><title>benzene</title></head><body>"
            + "<p>Benzene and ethanol, acetylsalicylic acid.</p><div>Coffee has <b>caffeine</b>.</div></body></html>";

    private File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static List<String> all(String regex, String s) {
        List<String> res = new ArrayList<String>();
        Matcher m = Pattern.compile(regex).matcher(s);
        while (m.find()) {
            res.add(m.group(1));
        }
        return res;
    }

    /** Runs the launcher in a child JVM in the folder; returns exit code and output. */
    private static Object[] child(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-Djava.awt.headless=true");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(CommandLineAppTest.class.getName());
        for (String a : args) {
            cmd.add(a);
        }
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(readAll(p), StandardCharsets.UTF_8);
        return new Object[] {p.waitFor(), out};
    }

    private static byte[] readAll(Process p) throws IOException {
        return beldetia.util.IO.readBytes(p.getInputStream());
    }

    @Test
    public void annotatesAnHtmlPage() throws Exception {
        File doc = write("doc.html", PAGE);
        File out = new File(tmp.getRoot(), "out");
        assertEquals(0, new CommandLineApp().run(new String[] {"-d", out.getPath(), doc.getPath()}));
        String html = read(new File(out, "doc.html"));
        assertEquals("[C1=CC=CC=C1, C(C)O, C(C)(=O)OC=1C(C(=O)O)=CC=CC1, N1(C)C(=O)N(C)C=2N=CN(C)C2C1=O]",
                all("<span class='d2sCS' smiles='([^']*)'", html).toString());
        List<String> pictures = all("d2sShowStructure\\(event, '[^']*', '([^']*)',250\\)", html);
        assertEquals(4, pictures.size());
        BufferedImage im = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(pictures.get(3))));
        assertEquals(250, im.getWidth());

        assertEquals(0, new CommandLineApp().run(new String[] {"-d", out.getPath(), "-no-popups",
            "-structure-format", "cxsmiles", doc.getPath()}));
        html = read(new File(out, "doc.html"));
        assertEquals(4, all("<span class='d2sCS' (smiles)='", html).size());
        assertFalse(html.contains("onmouseover"));
    }

    @Test
    public void annotatesTextAndPatentXml() throws Exception {
        write("doc.txt", "Benzene was used.\n\nThen caffeine.\n");
        Object[] r = child(tmp.getRoot(), "-keep-extension", "doc.txt");
        assertEquals(r[1].toString(), 0, r[0]);
        assertEquals(2, all("<span class='d2sCS' (smiles)='", read(new File(tmp.getRoot(), "doc.txt.html"))).size());

        File pat = tmp.newFolder("patent");
        Molecule phenol = MolImporter.importMol("Oc1ccccc1");
        Cleaner.clean(phenol, 2);
        Files.write(new File(pat, "s1.mol").toPath(), MolExporter.exportToFormat(phenol, "mol").getBytes("UTF-8"));
        Files.write(new File(pat, "s2.cdx").toPath(), "VjCD0100\u0004\u0003\u0002\u0001\u0000\u0000".getBytes("UTF-8"));
        BufferedImage im = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (String name : new String[] {"patent/s1.tif", "patent/s2.tif", "outside.tif"}) {
            assertTrue(ImageIO.write(im, "tiff", new File(tmp.getRoot(), name)));
        }
        File xml = new File(pat, "p.xml");
        Files.write(xml.toPath(), ("<?xml version='1.0'?><patent><p>Made from toluene.</p>"
                + "<CHEM-US><CHEMCDX file='s1.mol'/><EMI file='s1.tif' wi='40'/></CHEM-US>"
                + "<CHEM-US><CHEMCDX file='s2.cdx'/><EMI file='s2.tif' wi='40'/></CHEM-US>"
                + "<CHEM-US><EMI file='../outside.tif' wi='40'/></CHEM-US></patent>").getBytes("UTF-8"));
        File out = new File(tmp.getRoot(), "out");
        assertEquals(0, new CommandLineApp().run(new String[] {"-d", out.getPath(), xml.getPath()}));
        String html = read(new File(out, "p.html"));
        assertEquals("[CC1=CC=CC=C1]", all("<span class='d2sCS' smiles='([^']*)'", html).toString());
        assertTrue(html, html.contains("<span class='d2sCS attached' uid='att1' smiles='OC1=CC=CC=C1'>"
                + "<img src='s1.png' style='width:40mm' known='t'></span>"));
        assertTrue(html, html.contains("<span class='d2sCS attached' uid='att2'><img src='s2.png' style='width:40mm'></span>"));
        assertTrue(new File(pat, "s1.png").isFile());
        // the page, written in another folder, finds the pictures beside the XML
        Matcher base = Pattern.compile("<base href='([^']*)'").matcher(html);
        assertTrue(html, base.find());
        assertTrue(new File(new URI(base.group(1)).resolve("s1.png")).isFile());
        assertFalse(html.contains("outside"));
        assertFalse(new File(tmp.getRoot(), "outside.png").exists());
    }

    @Test
    public void mistakes() throws Exception {
        File docx = write("doc.docx", "");
        assertEquals(1, new CommandLineApp().run(new String[] {"-d", tmp.getRoot().getPath(), docx.getPath()}));
        File doc = write("doc.html", PAGE);
        assertEquals(1, new CommandLineApp().run(new String[] {"-d2s:fancy", "-d", tmp.getRoot().getPath(), doc.getPath()}));

        Object[] r = child(tmp.getRoot());
        assertEquals(1, r[0]);
        assertTrue(r[1].toString(), r[1].toString().contains("missing argument") && r[1].toString().contains("Usage: annotate"));
        for (String range : new String[] {"3-x", "1-2-3"}) {
            r = child(tmp.getRoot(), "-pages", range, "doc.html");
            assertEquals(1, r[0]);
            assertEquals("Incorrect page range: " + range, r[1].toString().trim());
        }
        r = child(tmp.getRoot(), "-version");
        assertEquals(0, r[0]);
        assertTrue(r[1].toString(), r[1].toString().startsWith("Document Annotator "));
    }
}
