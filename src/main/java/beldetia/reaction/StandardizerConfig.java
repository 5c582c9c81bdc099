/*
 * Builds an ordered list of standardizer steps from a configuration, given either as XML (a
 * string, stream, file or parsed element) or as a plain array of item names, and returns them
 * through getData. Each read overload ends in read(Element) or read(String[]), and both append
 * StandardizerData records to the shared data list, so repeated reads accumulate. Reaction entries
 * go through createReactionRecord, which loads the structure relative to the dir field and maps it
 * with the AutoMapper if one is set. Because of this, dir and the mapping style must be set before
 * reaction entries are read.
 */
package beldetia.reaction;

import beldetia.marvin.modules.AutoMapper;
import beldetia.marvin.modules.AutoMapperException;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.ConfigTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class StandardizerConfig {
    /**
     * Records kept in configuration order; getData copies them out as an array.
     */
    private ArrayList data = null;
    /**
     * Directory used to resolve structure references in reaction entries; only read(File) and
     * read(Element, String) set it, otherwise it is null.
     */
    private String dir = null;
    /**
     * Stays null when no mapping style was chosen, and reaction structures are then used unmapped.
     */
    private AutoMapper autoMapper = null;

    public StandardizerConfig() {
        // Style 0 means no automatic mapping, since setAutoMapper(int) acts only on 1 or 2.
        this(0);
    }

    public StandardizerConfig(int style) {
        data = new ArrayList();
        setAutoMapper(style);
    }

    public StandardizerData[] getData() {
        // A fresh array is filled on each call, so changing it leaves the internal list untouched.
        StandardizerData[] res = new StandardizerData[data.size()];
        data.toArray(res);
        return res;
    }

    public void read(String text) throws StandardizerException {
        // Text that ConfigTools.isXML accepts for the Standardizer root is parsed as XML using the
        // platform default charset; anything else is split into items.
        if (ConfigTools.isXML(text, "Standardizer")) {
            read(new BufferedInputStream(new ByteArrayInputStream(text.getBytes())));
        } else {
            read(ConfigTools.getItems(text));
        }
    }

    public void read(File file) throws StandardizerException {
        // dir is set before parsing so reaction structures can be found next to the file; it stays
        // set for later reads.
        dir = file.getParent();
        InputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(file));
            read(stream);
        } catch(FileNotFoundException e) {
            throw new StandardizerException(e);
        } finally {
            // The stream is closed even when parsing throws; closeQuietly ignores a null stream.
            IOUtils.closeQuietly(stream);
        }
    }

    public void read(InputStream stream) throws StandardizerException {
        Element root = null;
        try {
            SAXReader reader = new SAXReader();
            try {
                // External entities and external DTD loading are switched off so parsing does not
                // fetch outside resources; parsers lacking these features proceed anyway.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch(SAXException e) {
                // the parser does not support these features
            }
            Document doc = reader.read(stream);
            root = doc.getRootElement();
        } catch(DocumentException e) {
            e.printStackTrace();
            // The parse error is printed, and the thrown exception carries only a fixed message,
            // not the cause.
            throw new StandardizerException("Error occured during XML parsing.");
        }
        read(root);
    }

    public void read(Element root, String dir) throws StandardizerException {
        this.dir = dir;
        read(root);
    }

    // record types: 0 reaction, 1 action, 2 removal, 3 clean, 4 implicit H, 5 sgroups
    public void read(Element root) throws StandardizerException {
        // Only the first Actions child is used; without one the whole configuration is rejected.
        Element element = (Element)root.selectSingleNode("Actions");
        if (element == null) {
            throw new StandardizerException("No standardizer actions defined.");
        }
        // "matching" or "partial" picks a mapping mode, and a missing attribute leaves the mapper
        // unchanged; this runs before the loop, so the mode applies to every reaction in this
        // element.
        setAutoMapper(element.attributeValue("MappingStyle", ""));
        // "*" selects child elements in document order, which fixes the order of the records.
        List actions = element.selectNodes("*");
        int size = actions.size();
        for (int i=0; i<size; i++) {
            Element actionNode = (Element)actions.get(i);
            StandardizerData record = null;
            String id = actionNode.attributeValue("ID");
            String name = actionNode.getName();
            // Optional is false unless the attribute equals "true", ignoring case.
            boolean optional = "true".equalsIgnoreCase(actionNode.attributeValue("Optional"));
            if (name.equals("Reaction")) {
                String type = actionNode.attributeValue("Type");
                String structure = actionNode.attributeValue("Structure");
                boolean exact = actionNode.attributeValue("Exact", "").equalsIgnoreCase("true");
                record = createReactionRecord(id, structure, type, exact, optional);
            } else if (name.equals("Action")) {
                String act = actionNode.attributeValue("Act", "");
                if (act.equalsIgnoreCase("aromatize")) {
                    String param = actionNode.attributeValue("Type", "");
                    // Type="daylight" turns the act into "aromatize:d"; any other type keeps plain
                    // "aromatize".
                    if (param != null && param.equalsIgnoreCase("daylight")) {
                        act = "aromatize:d";
                    }
                }
                record = new StandardizerData(StandardizerData.ACTION, id, act, optional);
            } else if (name.equals("Removal")) {
                // Method "removeSmallest" gives 1 and anything else, including absence, gives 2;
                // Measure "molMass" gives 2, else 1. Example: a bare Removal element yields (2,
                // 1), the same as the item "keepone".
                int rmethod = actionNode.attributeValue("Method", "").equalsIgnoreCase("removeSmallest") ? 1 : 2;
                int rmeasure = actionNode.attributeValue("Measure", "").equalsIgnoreCase("molMass") ? 2 : 1;
                record = new StandardizerData(StandardizerData.REMOVAL, id, rmethod, rmeasure, optional);
            } else if (name.equals("Clean")) {
                boolean always = "true".equalsIgnoreCase(actionNode.attributeValue("Always"));
                record = new StandardizerData(StandardizerData.CLEAN, id, always, optional);
            } else if (name.equalsIgnoreCase("ImplH")) {
                // Bit mask: Lonely=1, Isotope=2, Charged=4, Radical=8, Mapped=16; Lonely and
                // Charged set gives 5.
                int flags = 0;
                if ("true".equalsIgnoreCase(actionNode.attributeValue("Lonely"))) {
                    flags |= 1;
                }
                if ("true".equalsIgnoreCase(actionNode.attributeValue("Isotope"))) {
                    flags |= 2;
                }
                if ("true".equalsIgnoreCase(actionNode.attributeValue("Charged"))) {
                    flags |= 4;
                }
                if ("true".equalsIgnoreCase(actionNode.attributeValue("Radical"))) {
                    flags |= 8;
                }
                if ("true".equalsIgnoreCase(actionNode.attributeValue("Mapped"))) {
                    flags |= 0x10;
                }                
                record = new StandardizerData(StandardizerData.IMPLH, id, flags, optional);
            } else if (name.equalsIgnoreCase("Sgroups")) {
                int flags = 0;
                // Contract, Expand and Ungroup map to 1, 2 and 3; a missing or other Act aborts
                // the read.
                String sgact = actionNode.attributeValue("Act");
                if ("Contract".equalsIgnoreCase(sgact)) {
                    flags = 1;
                } else if ("Expand".equalsIgnoreCase(sgact)) {
                    flags = 2;
                } else if ("Ungroup".equalsIgnoreCase(sgact)) {
                    flags = 3;
                } else {
                    throw new StandardizerException("Invalid sgroups element: " + name);
                }
                record = new StandardizerData(StandardizerData.SGROUPS, id, flags, optional);
            } else {
                // An unknown element aborts the read, but records added earlier in this call stay
                // in data.
                throw new StandardizerException("Invalid action element: " + name);
            }
            data.add(record);
        }
    }

    public void read(String[] items) throws StandardizerException {
        for (int i=0; i<items.length; i++) {
            // Lowercasing makes keyword matching case-insensitive, while the reaction fallback
            // below uses the original item to keep its case.
            String item = items[i].toLowerCase();
            StandardizerData record = null;
            // The prefix test lets variants such as "aromatize:d" through; the item serves as both
            // id and act.
            if (item.startsWith("aromatize") || item.equals("dearomatize") || item.equals("hydrogenize") || item.equals("dehydrogenize")) {
                record = new StandardizerData(StandardizerData.ACTION, item, item, false);
            } else if (item.equals("clean")) {
                record = new StandardizerData(StandardizerData.CLEAN, item, false, false);
            } else if (item.equals("clean:all")) {
                record = new StandardizerData(StandardizerData.CLEAN, item, true, false);
            } else if (item.equals("keepone")) {
                record = new StandardizerData(StandardizerData.REMOVAL, item, 2, 1, false);
            } else if (item.equals("keepone:mass")) {
                record = new StandardizerData(StandardizerData.REMOVAL, item, 2, 2, false);
            } else if (item.startsWith("mapping")) {
                int colon = item.indexOf(":");
                if (colon != -1) {
                    setAutoMapper(item.substring(colon+1));
                }
            } else {
                // Any other item is treated as a reaction written as a string, of type "string".
                record = createReactionRecord(items[i], items[i], "string", false, false);
            }
            if (record != null) {
                data.add(record);
            }
        }
    }

    /**
     * Only the first recognised style takes effect; an unknown style leaves the mapper null so a
     * later call can still set one.
     */
    private void setAutoMapper(String style) {
        if (autoMapper == null) {
            if (style.equalsIgnoreCase("matching")) {
                autoMapper = new AutoMapper();
                autoMapper.setMappingMode(1);
            } else if (style.equalsIgnoreCase("partial")) {
                autoMapper = new AutoMapper();
                autoMapper.setMappingMode(2);
            }
        }        
    }

    /**
     * Numeric form used by the constructor: 1 matches "matching" and 2 matches "partial".
     */
    private void setAutoMapper(int style) {
        if (autoMapper == null) {
            if (style == 1) {
                autoMapper = new AutoMapper();
                autoMapper.setMappingMode(1);
            } else if (style == 2) {
                autoMapper = new AutoMapper();
                autoMapper.setMappingMode(2);
            }
        }
    }

    private StandardizerData createReactionRecord(String id, String structure, String type, boolean exact, boolean optional) throws StandardizerException {
        Molecule mol = null;
        try {
            mol = ConfigTools.getQueryMolecule(structure, type, dir);
        } catch(IOException e) {
            throw new StandardizerException(e);
        }
        // A structure that is not a reaction gives null here and is rejected.
        RxnMolecule rxmol = RxnMolecule.getReaction(mol);
        if (rxmol == null) {
            throw new StandardizerException("Structure is not a reaction: " + structure);
        }
        if (autoMapper != null) {
            try {
                // Mapping changes rxmol in place before it is handed to the Transformator.
                autoMapper.map(rxmol);
            } catch(AutoMapperException e) {
                throw new StandardizerException(e);
            }
        }
        Transformator transformator = new Transformator();
        transformator.setExact(exact);
        try {
            transformator.setReaction(rxmol);
        } catch(SearchException e) {
            // Only the message of the search error is kept.
            throw new StandardizerException("Reaction setting failed: " + e.getMessage());
        }
        return new StandardizerData(StandardizerData.REACTION, id, transformator, optional);
    }
}
