/*
 * Loads the pharmacophore fingerprint configuration from the bundled resource, an XML text or a
 * file, all through read. read parses the document, checks the root tag, MaxDistance and every
 * Point, and only then sets the three fields together. A malformed configuration throws
 * IllegalArgumentException before any field changes, so a failed setParameters keeps the
 * configuration the object had before.
 */
package beldetia.descriptors;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Configuration of the pharmacophore fingerprint: the pharmacophore point types (a name and the
 * SMARTS of the atoms of that type) and the longest distance counted, in bonds. XML form:
 * <pre>
 * &lt;PharmacophoreFingerprint MaxDistance="10"&gt;
 *   &lt;Point Name="donor" Smarts="[#7,#8;!H0]"/&gt; ...
 * &lt;/PharmacophoreFingerprint&gt;
 * </pre>
 * The default is the resource PFParameters.xml beside this class. A malformed configuration
 * gives IllegalArgumentException.
 */
public class PFParameters {

    public static final String DEFAULT_CONFIG = "PFParameters.xml";

    private int maxDistance;
    private List<String> pointNames;
    private List<String> pointSmarts;

    public PFParameters() {
        InputStream in = PFParameters.class.getResourceAsStream(DEFAULT_CONFIG);
        try {
            read(in);
        } finally {
            close(in);
        }
    }

    /** From the configuration's XML text. */
    public PFParameters(String xml) {
        try {
            // The checked exception comes from naming the charset by string; UTF-8 is a charset
            // every JVM supports. A ByteArrayInputStream holds no resource, so it is not closed.
            read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Reads the configuration from an XML file. */
    public void setParameters(File file) {
        InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read pharmacophore configuration " + file, e);
        }
        try {
            read(in);
        } finally {
            close(in);
        }
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public List<String> getPointNames() {
        return pointNames;
    }

    public List<String> getPointSmarts() {
        return pointSmarts;
    }

    private void read(InputStream in) {
        Element root;
        try {
            // Every parser or I/O failure becomes an IllegalArgumentException carrying the cause.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed pharmacophore configuration: " + e.getMessage(), e);
        }
        if (!"PharmacophoreFingerprint".equals(root.getTagName())) {
            throw new IllegalArgumentException("Not a pharmacophore configuration: " + root.getTagName());
        }
        int max;
        try {
            // A missing attribute reads as "", so both a missing value and text such as "ten" fall
            // to 0 and are refused by the check below. The message shows the raw attribute text.
            max = Integer.parseInt(root.getAttribute("MaxDistance").trim());
        } catch (NumberFormatException e) {
            max = 0;
        }
        if (max < 1) {
            throw new IllegalArgumentException("MaxDistance must be a positive integer: "
                    + root.getAttribute("MaxDistance"));
        }
        List<String> names = new ArrayList<String>();
        List<String> smarts = new ArrayList<String>();
        // Point elements are found at any depth under the root, in document order. That order
        // fixes each type's index, which PharmacophoreFingerprint uses to lay out its pairs.
        NodeList points = root.getElementsByTagName("Point");
        for (int i = 0; i < points.getLength(); i++) {
            Element p = (Element) points.item(i);
            String name = p.getAttribute("Name").trim();
            String s = p.getAttribute("Smarts").trim();
            // Both attributes are trimmed first, so a whitespace-only Name or Smarts counts as
            // missing.
            if (name.length() == 0 || s.length() == 0) {
                throw new IllegalArgumentException("A Point needs a Name and a Smarts");
            }
            names.add(name);
            smarts.add(s);
        }
        if (names.isEmpty()) {
            throw new IllegalArgumentException("No Point in the pharmacophore configuration");
        }
        // The fields are assigned only here, after every check has passed.
        maxDistance = max;
        // The two lists run in parallel and always have the same size: entry i of each gives the
        // name and SMARTS of type i. They are unmodifiable, so callers of the getters cannot
        // change them.
        pointNames = Collections.unmodifiableList(names);
        pointSmarts = Collections.unmodifiableList(smarts);
    }

    private static void close(InputStream in) {
        try {
            // A failure to close is ignored, because the data has already been read or the read
            // has already failed.
            in.close();
        } catch (IOException e) {
            // nothing left to read
        }
    }
}
