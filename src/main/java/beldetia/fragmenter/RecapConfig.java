/*
 * Loads a fragmentation configuration, either from an XML file or from an already parsed element.
 * Mol elements under Notlist are read through importers into an array of molecules. Attributes
 * under Params set a maximum cut count, a minimum atom count and a ring carbon–hetero option.
 * readConfig(File) parses the file and hands its root to readConfig(Element), which always runs
 * setNotlist and then setParams. Every call replaces the notlist. The numeric and boolean fields
 * change only when their Params elements or attributes are present.
 */
package beldetia.fragmenter;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.util.ConfigTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Reads the RECAP configuration (notlist molecules and cutting parameters)
 * from XML.
 */
@Deprecated
public class RecapConfig {

    /**
     * Stays null until setNotlist runs; after any successful readConfig it is a non-null array,
     * empty when the Notlist element is absent.
     */
    private Molecule[] notlist = null;
    /**
     * Kept unless a Limits element supplies MaxCutCount.
     */
    private int maxcutcount = Integer.MAX_VALUE;
    private int minatomcount = 0;
    private boolean cutRingCHetero = false;
    /**
     * Base directory handed to ConfigTools.getQueryMolImporter for every Mol element; from the
     * File constructor it is file.getParent(), which is null for a path with no parent.
     */
    private String dir = null;

    public RecapConfig(File file) throws IOException {
        // Must be set before readConfig, because setNotlist resolves each Structure against it.
        dir = file.getParent();
        readConfig(file);
    }

    public RecapConfig(Element root, String dir) throws IOException {
        this.dir = dir;
        readConfig(root);
    }

    public Molecule[] getNotlist() {
        return notlist;
    }

    public int getMaxCutCount() {
        return maxcutcount;
    }

    public int getMinAtomCount() {
        return minatomcount;
    }
    
    public boolean getCutRingCHetero() {
        return cutRingCHetero;
    }

    public void readConfig(File file) throws IOException {

        Element root = null;

        try {
            SAXReader reader = new SAXReader();
            // do not resolve external entities or DTDs
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            Document doc = reader.read(file);

            root = doc.getRootElement();

        } catch (Exception e) {
            e.printStackTrace();

            // Any failure, including an unsupported parser feature, is printed and rethrown as an
            // IOException with a fixed message, without the original cause.
            throw new IOException("Error occured during XML parsing.");
        }

        readConfig(root);
    }

    public void readConfig(Element root) throws IOException {

        // Both lookups are relative to the root; a missing child yields null, which setNotlist and
        // setParams both accept.
        Element notlistRoot = (Element) root.selectSingleNode("Notlist");
        Element paramsRoot = (Element) root.selectSingleNode("Params");

        setNotlist(notlistRoot);
        setParams(paramsRoot);
    }

    public void setNotlist(Node root) throws IOException {

        ArrayList molecules = new ArrayList();

        if (root != null) {
            List children = root.selectNodes("Mol");
            for (int i = 0, n = children.size(); i < n; i++) {
                Element element = (Element) children.get(i);
                String type = element.attributeValue("Type");
                String structure = element.attributeValue("Structure");

                // Only Structure is required; a missing Type is passed on as null.
                if (structure == null) {
                    throw new IOException(
                            "Structure attribute is mandatory for Mol elements.");
                }

                MolImporter importer = ConfigTools.getQueryMolImporter(
                        structure, type, dir);
                Molecule mol = null;

                try {
                    // One Mol element can yield several molecules: the importer is drained until
                    // read returns null, and each result is appended in document order.
                    while ((mol = importer.read()) != null) {
                        molecules.add(mol);
                    }
                } finally {
                    // The importer is closed even when read throws, and the exception then
                    // propagates out of setNotlist.
                    importer.close();
                }
            }
        }

        // The array is presized so toArray fills it in place.
        notlist = new Molecule[molecules.size()];
        molecules.toArray(notlist);
    }

    public void setParams(Element root) throws IOException {
        if (root != null) {
            Element limits = (Element) root.selectSingleNode("Limits");
            Element options = (Element) root.selectSingleNode("Options");

            if (limits != null) {
                String maxcutsAttr = limits.attributeValue("MaxCutCount");

                if (maxcutsAttr != null) {
                    try {
                        // parseInt accepts negative values but rejects decimals or surrounding
                        // spaces; for example, "3.0" becomes an IOException naming the value.
                        maxcutcount = Integer.parseInt(maxcutsAttr);
                    } catch (NumberFormatException e) {
                        throw new IOException(
                                "MaxCutCount is not an integer: " + maxcutsAttr);
                    }
                }

                String minatomsAttr = limits.attributeValue("MinAtomCount");

                if (minatomsAttr != null) {
                    try {
                        minatomcount = Integer.parseInt(minatomsAttr);
                    } catch (NumberFormatException e) {
                        throw new IOException(
                                "MinAtomCount is not an integer: " + minatomsAttr);
                    }
                }
            }
            
            if (options != null) {
                // The empty default makes a missing attribute count as false, as does any text
                // other than a case-insensitive "true", such as "yes" or "1", even if an earlier
                // call set the field to true.
                String cutRingCHeteroStr = options.attributeValue("CutRingCHetero", "");
                cutRingCHetero = cutRingCHeteroStr.equalsIgnoreCase("true");
            }
        }
    }
}
