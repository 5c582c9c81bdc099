package beldetia.fragmenter;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The fragmenter configuration, read from its XML file:
 * {@code <Fragmenter CountTag="COUNT"><ConnectionType Name="L1" Compatible="L2 L3"/>...</Fragmenter>}.
 * The count tag is the SD tag that holds how often a fragment occurred.
 */
public class FragmenterConfig {

    private final String countTag;

    public FragmenterConfig(File file) throws IOException {
        Element root = readRoot(file);
        countTag = root.getAttribute("CountTag");
    }

    /** The root element of the fragmenter XML file; an IOException says what is wrong. */
    public static Element readRoot(File file) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            root = f.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException("Malformed fragmenter configuration " + file + ": " + ex.getMessage(), ex);
        }
        if (!"Fragmenter".equals(root.getTagName())) {
            throw new IOException("Not a fragmenter configuration (root " + root.getTagName() + "): " + file);
        }
        return root;
    }

    /** The SD tag of a fragment's occurrence count. */
    public String getCountTag() {
        return countTag;
    }
}
