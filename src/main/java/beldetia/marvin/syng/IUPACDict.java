/*
 * Loads a naming dictionary from a text resource into lookup tables and parallel lists. The naming
 * code then queries these by SMILES or SMARTS key. The constructor gets a stream from
 * findDictInputStream and reads it line by line. Any line containing "<" is a section marker that
 * sets cbParser to the inner parser class for that section. That parser fills its own tables from
 * the data lines that follow, until a closing marker switches back to defaultParser. Several
 * parsers also turn the key into a Molecule with CxsmilesImport. The package-level lookups and
 * getters read the filled tables afterwards.
 */
package beldetia.marvin.syng;

import beldetia.marvin.io.formats.smiles.CxsmilesImport;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.Environment;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipInputStream;

/**
 * All tables start empty and are filled only while the constructor runs; nothing in this class
 * removes entries afterwards.
 */
public class IUPACDict {
    /**
     * Maps a characteristic-group SMARTS key to its NameSpec; groupSMARTS keeps the same keys in
     * file order, and a repeated key replaces the map entry but appears twice in the vector.
     */
    private Hashtable dChGroups = new Hashtable();
    /**
     * Keys of dChGroups in the order they were read, returned by getChGroupVector.
     */
    Vector groupSMARTS = new Vector();
    /**
     * Keys of dGroupsToReassign in read order, appended by groupToReassignParser.
     */
    Vector raGroupsSMARTS = new Vector();
    //hydrocarbon cyclic parents
    private Vector hcRingParentSMARTS = new Vector();
    private Hashtable hcRingParentNumbering = new Hashtable();
    private Hashtable hcRingParentNames = new Hashtable();
    /**
     * Holds a Molecule only for SMARTS that CxsmilesImport could read, so a key listed in
     * hcRingParentSMARTS may have no entry here.
     */
    private Hashtable hcRingParentMols = new Hashtable();
    //(public) heterocyclic parent hydrides
    public Vector hetRingParentSMARTS = new Vector();
    public Hashtable hetRingParentNames = new Hashtable();
    Hashtable hetRingParentRadicalNames = new Hashtable();
    /**
     * Same as hetRingParentSMARTS keys, except that keys whose structure failed to import are
     * absent.
     */
    public Hashtable hetRingParentMols = new Hashtable();
    //non cyclic parents & alphatic chains
    private Hashtable dnonCyclicParents = new Hashtable();
    /**
     * Filled by aliphaticChainsParser and read by lookUpSMILESString.
     */
    private Hashtable dAliphaticChains = new Hashtable();
    private Hashtable dRetainedTrivialNames = new Hashtable();
    private Hashtable dGroupsToReassign = new Hashtable();
    private Hashtable dPrefixes = new Hashtable();
    /**
     * Maps a ring-size field, kept as a string, to a four-element Vector of suffixes built by
     * hwSuffixParser.
     */
    Hashtable dHWRings = new Hashtable();
    /**
     * Element keys in file order; dHWElementPrefixes holds the prefix for each one.
     */
    Vector hwElements = new Vector();
    /**
     * Both key and value stay strings as read; no number is parsed here.
     */
    Hashtable hwValence = new Hashtable();
    Hashtable dHWElementPrefixes = new Hashtable();
    Hashtable dAlternateNames = new Hashtable();
    /**
     * Every RO group name is stored here even when its structure fails to import, while dROMols
     * only gets the successful ones.
     */
    Hashtable dROGroups = new Hashtable();
    Hashtable dROMols = new Hashtable();

    //Retained functional parents
    Vector rfpSMARTS = new Vector();
    Vector rfpMolecules = new Vector();
    Vector rfpParentNames = new Vector();
    Vector rfpSubstNames = new Vector();
    Vector rfpSubstTypes = new Vector();

    //six membered rings
    Vector smrSMARTS = new Vector();
    Vector smrMolecules = new Vector();
    Vector smrParentNames = new Vector();
    Vector smrSubstNames = new Vector();
    Vector smrSubstTypes = new Vector();

    /**
     * Index-aligned with fcMolecules and fcNames; each Molecule also carries its seniority as the
     * property "seniority".
     */
    Vector fcSMARTS = new Vector();
    Vector fcMolecules = new Vector();
    Vector fcNames = new Vector();

    //acyls
    Vector agSMARTS = new Vector();
    Vector agMolecules = new Vector();
    Vector agNames = new Vector();

    //exceptions
    Hashtable exceptionDict = new Hashtable();

    /**
     * Resource path of the zipped dictionary; the constructor's error message always names this
     * path.
     */
    private static final String IUPACNAME_FILE = "/beldetia/iupacnames.zip";

    /**
     * Parser for the current section; the constructor swaps it whenever a marker line appears.
     */
    private CallbackIface cbParser = new defaultParser();




    /**
     * Returns a stream positioned at dictionary text. With legacy false, it first tries the plain
     * iupacnames.prm resource and returns it when found. Otherwise it opens the zip resource and
     * advances to its first entry, so only that entry's contents get read. It throws Error rather
     * than a checked exception when the zip is missing or the entry cannot be read.
     */
    private static InputStream findDictInputStream(boolean legacy) {
        // when not legacy, first tries to locate external iupacnames.prm file
        // otherwise or if that fails loads the internal iupacnames.zip
        if (!legacy) {
            String fileName = "/beldetia/iupacnames.prm";
            InputStream resource = Environment.getResourceAsStream(
                IUPACDict.class, fileName);
            if (resource != null) {
                return resource;
            }
        }
        InputStream resource = Environment.getResourceAsStream(
            IUPACDict.class, 
            IUPACNAME_FILE);
        if (resource == null) {
            throw new Error("Could not find name dictionary: " + 
                            IUPACNAME_FILE);
        } else {
            ZipInputStream zis = new ZipInputStream(resource);
            try {
                // Needed before reading: a ZipInputStream delivers data only after getNextEntry
                // has selected an entry.
                zis.getNextEntry();
                return zis;
            } catch (IOException e) {
                throw new Error("Empty name dictionary: " + IUPACNAME_FILE);
            }
        }
    }


    /**
    *Instantiation of the IUPAC dictionary file. Constructor defaults to the
    *iupacnames.zip internal file.
    */
    public IUPACDict() {
        // Passing true skips the external prm lookup and always reads the zipped dictionary.
        this(true);
    }

    /**
     *@param legacy true means iupacnames.zip will be used, false means
     *       the external prm file, if not found the zip will be used
     */
    public IUPACDict(boolean legacy) {
        try {
            InputStream in = findDictInputStream(legacy);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            try {
            String thisLine;
            // Reads until readLine returns null, so the last line is handled even without a
            // trailing newline.
            do {
                thisLine = br.readLine();
                if (thisLine != null) {
                    // Any "<" anywhere in a line makes it a section marker, so data lines must not
                    // contain that character.
                    if (thisLine.indexOf("<") >= 0) {
                        // Only the text before the first "#" is matched against section names, so
                        // a trailing "#" remark cannot select a section.
                        StringTokenizer st = new StringTokenizer(thisLine, "#");
                        String commandLine = st.nextToken();
                        // A closing marker switches to defaultParser, so lines between sections
                        // are ignored until the next opening marker.
                        if (thisLine.indexOf("</") >= 0) {
                            cbParser = new defaultParser();
                        } else {
                            // indexOf must be greater than zero, so a section name matches only
                            // after at least one leading character such as "<". The first matching
                            // name in this chain wins, which makes the order of the tests
                            // significant.
                            if (commandLine.indexOf("CHARACTERISTIC_GROUPS") > 0) {
                                cbParser = new characteristicGroupParser();
                            } else if (commandLine.indexOf("HETEROCYCLIC_PARENTS") > 0) {
                                cbParser = new heteroRingParser();
                            } else if (commandLine.indexOf("HYDROCARBON_CYCLIC_PARENTS") > 0) {
                                cbParser = new nonHeteroRingParser();
                            } else if (commandLine.indexOf("NON_CYCLIC_PARENTS") > 0) {
                                cbParser = new nonCyclicParentParser();
                            } else if (commandLine.indexOf("ALIPHATIC_CHAINS") > 0) {
                                cbParser = new aliphaticChainsParser();
                            } else if (commandLine.indexOf("SIX_ATOM_RINGS") > 0) {
                                cbParser = new smrParser();
                            } else if (commandLine.indexOf("GROUPS_TO_REASSIGN") > 0) {
                                cbParser = new groupToReassignParser();
                            } else if (commandLine.indexOf("PREFIX_ONLY") > 0) {
                                cbParser = new prefixParser();
                            } else if (commandLine.indexOf("HANTZSCH_WIDMAN_SUFFIXES") > 0) {
                                cbParser = new hwSuffixParser();
                            } else if (commandLine.indexOf("HANTZSCH_WIDMAN_ELEMENTS") > 0) {
                                cbParser = new hwElementsParser();
                            } else if (commandLine.indexOf("HANTZSCH_WIDMAN_VALENCE") > 0) {
                                cbParser = new hwValenceParser();
                            } else if (commandLine.indexOf("PARENT_HYDRIDE_ALTERNATE_NAMES") > 0) {
                                cbParser = new alternateNameParser();
                            } else if (commandLine.indexOf("RETAINED_FUNCTIONAL_PARENTS") > 0) {
                                cbParser = new rfpParser();
                            } else if (commandLine.indexOf("FUNCTIONAL_CLASS_NAMES") > 0) {
                                cbParser = new fcParser();
                            } else if (commandLine.indexOf("RO_GROUPS") > 0) {
                                cbParser = new roParser();
                            } else if (commandLine.indexOf("ACYLS") > 0) {
                                cbParser = new agParser();
                            } else if (commandLine.indexOf("EXCEPTION_DICT") > 0) {
                                cbParser = new exceptionDictParser();
                            } else {
                                // An opening marker with no known section name also selects
                                // defaultParser, so that whole section is skipped.
                                cbParser = new defaultParser();
                            }
                        }
                    }
                    // The marker line itself also reaches the parser just chosen. That parser
                    // drops it because it lacks the expected number of comma or "%" fields.
                    String cb = (String)cbParser.callback("", thisLine);
                }
            } while (thisLine != null);
            } finally {
                // Closes the reader, and with it the underlying resource stream, even if reading
                // fails.
                br.close();
            }
        } catch (IOException e) {
            // An I/O failure is rethrown as Error, so constructing the dictionary never throws a
            // checked exception.
            throw new Error("Could not load name dictionary: " + IUPACNAME_FILE);
        }
    }


    /**
     * Exact string lookup in dAliphaticChains; returns null when the key was never loaded.
     */
    String lookUpSMILESString(String aSMILES) {
        String theName = (String)dAliphaticChains.get(aSMILES);//aSMILES: ketjusmiles pl. CCCC
        return theName;
    }

    /**
     * Returns null for any key not present in dRetainedTrivialNames.
     */
    String lookUpRetainedName(String aSMILES) {
        return (String)dRetainedTrivialNames.get(aSMILES);
    }


    /**
     * Looks up the NameSpec in dGroupsToReassign or dChGroups and returns its prefix or suffix.
     * The empty string is returned only when no entry exists. A found entry whose line lacked that
     * field returns null, because NameSpec leaves unset fields null.
     */
    String lookupGroupSMARTS(String smStr, boolean isPrefix, boolean isRAGroup) {
        String groupName = "";
        NameSpec np = null;
        if (isRAGroup) {
            np = (NameSpec)dGroupsToReassign.get(smStr);
        } else {
            np = (NameSpec)dChGroups.get(smStr);
        }
        if (np !=null) {
            if (isPrefix) {
                groupName = np.getPrefix();
            } else {
                groupName = np.getSuffix();
            }
        }
        return groupName;
    }

    /**
     * Shorthand that always searches the characteristic groups, never the reassigned ones.
     */
    String lookupGroupSMARTS(String smStr, boolean isPrefix) {
        return lookupGroupSMARTS(smStr, isPrefix, false);
    }

    /**
     * Precondition: key must exist in dChGroups. A missing key leaves np null, and the call then
     * ends in a NullPointerException.
     */
    String lookupSeniority(String key) {
        NameSpec np = (NameSpec) dChGroups.get(key);
        return np.getSeniority();
    }

    /**
     * Returns the internal vector itself, so changes by the caller alter this dictionary's
     * contents.
     */
    Vector getChGroupVector() {
        return groupSMARTS;
    }

    Vector getRAGroupVector() {
        return raGroupsSMARTS;
    }

    /**
     * The live table filled by prefixParser; it is not a copy.
     */
    Hashtable getPrefixes() {
        return dPrefixes;
    }

    /**
     * Returns the live vector of hydrocarbon ring SMARTS in file order, including any whose
     * Molecule failed to import.
     */
    public Vector getHCRingParentSMARTS() {
        return hcRingParentSMARTS;
    }

    Hashtable getHCRingParentNumbering() {
        return hcRingParentNumbering;
    }

    public Hashtable getHCRingParentNames() {
        return hcRingParentNames;
    }

    public Hashtable getHCRingParentMols() {
        return hcRingParentMols;
    }


    /**
     * Shared line splitter for two-field sections. Subclasses call parseLine and then read smi and
     * name, which keep their last values between calls.
     */
    private class simpleParser {
        String smi;
        String name = null;
        /**
         * Returns null for comment lines (starting with "#" after trimming) and for lines with
         * fewer than two comma fields. For example, " A , b , c" gives smi "A" and name "b", and
         * the third field is ignored. The method and its return text carry no other meaning.
         */
        public String parseLine(String method, Object arg) {
            String resultStr = "simpleParser";
            String line = ((String)arg).trim();
            if (!line.startsWith("#")) {
                // Splits the untrimmed argument and trims each field separately, so spaces around
                // commas do not reach the keys.
                StringTokenizer st = new StringTokenizer((String)arg, ",");
                int nTokens = st.countTokens();
                if (nTokens < 2) {
                    resultStr = null;
                } else {
                    this.smi = st.nextToken().trim();
                    // Always true here, because at least two fields were counted.
                    if (st.hasMoreTokens())
                        this.name = st.nextToken().trim();
                }
            } else {
                resultStr = null;
            }
            return resultStr;
        }
    }

    private class exceptionDictParser extends simpleParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                // A repeated key overwrites the earlier entry with the latest name.
                exceptionDict.put(smi, name);
            }
            return "exceptionDictParser";
        }        
    }


    private class hwValenceParser extends simpleParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                hwValence.put(smi, name);
            }
            return "hwValenceParser";
        }
    }
    private class roParser extends simpleParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                // The name goes in before the import is tried, so a failed import leaves the name
                // without a matching Molecule.
                dROGroups.put(smi, name);
                CxsmilesImport smiImporter = new CxsmilesImport();
                Molecule queryMol = new Molecule();
                try {
                    // The import result becomes the value object, keyed by the same string as the
                    // name.
                    smiImporter.readMol(smi, queryMol);
                    dROMols.put(smi, queryMol);
                } catch (IOException exc) {
                    System.out.println("Could not create molecule from " + smi + " when parsing RO- group structures.");
                }
            }
            return "roParser";
        }
    }

    /**
     * Handles three-field comma lines by parsing the first two fields into locals only. A
     * non-numeric second field throws NumberFormatException from the Integer constructor.
     */
    private class preselectedParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            String line = ((String)arg).trim();
            if (!line.startsWith("#")) {
                StringTokenizer st = new StringTokenizer(line, ",");
                int nTokens = st.countTokens();
                if (nTokens == 3) {
                    String nameToSel = st.nextToken().trim();
                    int nSuffix = (new Integer(st.nextToken().trim())).intValue();
                }
                return "preselectedParser";
            } else {
                return "";
            }
        }
    }
    /**
     * Element keys go into hwElements in read order, and their prefixes go into
     * dHWElementPrefixes.
     */
    private class hwElementsParser extends simpleParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                hwElements.add(smi);
                dHWElementPrefixes.put(smi, name);
            }
            return "hwElementsParser";
        }
    }        

    /**
     * Reads lines of at least five comma fields: ring size, then four suffixes. Fields beyond the
     * fifth are ignored. Lines with four or fewer fields and comment lines store nothing.
     */
    private class hwSuffixParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            Vector suffixes;
            String line = ((String)arg).trim();
            if (line.startsWith("#")) {
                return "";
            } else {
                StringTokenizer st = new StringTokenizer(line, ",");
                int nTokens = st.countTokens();
                if (nTokens > 4 && !line.startsWith("#")) {
                    String nMembers = st.nextToken().trim();
                    String hwUnsaturatedN = st.nextToken().trim();
                    String hwSaturatedN = st.nextToken().trim();
                    String hwUnsaturated = st.nextToken().trim();
                    String hwSaturated = st.nextToken().trim();
                    // Fixed order inside the Vector: unsaturated with nitrogen, saturated with
                    // nitrogen, unsaturated, saturated. Readers of dHWRings depend on these
                    // positions.
                    suffixes = new Vector(4);
                    suffixes.add(hwUnsaturatedN);
                    suffixes.add(hwSaturatedN);
                    suffixes.add(hwUnsaturated);
                    suffixes.add(hwSaturated);
                    dHWRings.put(nMembers, suffixes);
                }
            }
            return "hwSuffixParser";
        }
    }

    /**
     * Acyl lines use "%" as separator, presumably because the structure field itself can contain
     * commas. Exactly two fields are required.
     */
    private class agParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            String line = ((String)arg).trim();
            if (!line.startsWith("#")) {
                StringTokenizer st = new StringTokenizer(line, "%");
                if (st.countTokens() == 2) {
                    String smartsStr = st.nextToken().trim();
                    String agName = st.nextToken().trim();
                    CxsmilesImport smiImporter = new CxsmilesImport();
                    Molecule query = new Molecule();
                    try {
                        smiImporter.readMol(smartsStr, query);
                        // The three vectors grow together only after a successful import, which
                        // keeps them index-aligned.
                        agSMARTS.add(smartsStr);
                        agMolecules.add(query);
                        agNames.add(agName);
                    } catch (IOException exc) {
                        System.out.println("Could not create molecule from " + smartsStr + " when parsing acyl groups.");
                    }
                }
            }
            return "agParser";
        }
    }

    /**
     * Functional class lines need exactly three "%" fields: structure, seniority and name.
     */
    private class fcParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            String line = ((String)arg).trim();
            if (!line.startsWith("#")) {
                StringTokenizer st = new StringTokenizer(line, "%");
                if (st.countTokens() == 3) {
                    String smartsStr = st.nextToken().trim();
                    String seniority = st.nextToken().trim();
                    String fcName = st.nextToken().trim();
                    CxsmilesImport smiImporter = new CxsmilesImport();
                    Molecule query = new Molecule();
                    try {
                        smiImporter.readMol(smartsStr, query);
                        fcSMARTS.add(smartsStr);
                        // Seniority travels on the Molecule as a property, since fcNames and
                        // fcSMARTS have no slot for it.
                        query.setPropertyObject("seniority", seniority);
                        fcMolecules.add(query);
                        fcNames.add(fcName);
                    } catch (IOException exc) {
                        System.out.println("Could not create molecule from " + smartsStr + " when parsing functional"+
                                           " class structures.");
                    }
                }
            }
            return "fcParser";
        }
    }


    /**
     * Six-membered ring lines need exactly four comma fields: structure, parent name, substituent
     * name and type code.
     */
    private class smrParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            String line = ((String)arg).trim();
            if (!line.startsWith("#")) {
                StringTokenizer st = new StringTokenizer(line, ",");
                if (st.countTokens() == 4) {
                    String smartsStr = st.nextToken().trim();
                    String parentName = st.nextToken().trim();
                    String substName = st.nextToken().trim();
                    String typeStr = st.nextToken().trim();
                    CxsmilesImport smiImporter = new CxsmilesImport();
                    Molecule query = new Molecule();
                    try {
                        smiImporter.readMol(smartsStr, query);
                        FunctionalParent fp = new FunctionalParent();
                        Integer substType;
                        // Any "x" or "X" in the code wins over the exact matches. The others are
                        // case-sensitive, so "2B" falls through to TYPE_1, as do "1" and any
                        // unknown code.
                        if (typeStr.indexOf("x") >= 0 || typeStr.indexOf("X") >= 0) {
                            substType = new Integer(FunctionalParent.TYPE_X);
                        } else {
                            if (typeStr.equals("2a")) {
                                substType = new Integer(FunctionalParent.TYPE_2A);
                            } else if (typeStr.equals("2b")) {
                                substType = new Integer(FunctionalParent.TYPE_2B);
                            } else if (typeStr.equals("2c")) {
                                substType = new Integer(FunctionalParent.TYPE_2C);
                            } else if (typeStr.equals("3")) {
                                substType = new Integer(FunctionalParent.TYPE_3);
                            } else {
                                substType = new Integer(FunctionalParent.TYPE_1);
                            }
                        }
                        // The four vectors are appended together only after a successful import,
                        // so index i in each refers to the same line.
                        smrMolecules.add(query);
                        smrSMARTS.add(smartsStr);
                        // A name field starting with "%" means no name and is stored as an empty
                        // string to keep positions aligned.
                        if (parentName.startsWith("%")) {
                            smrParentNames.add("");
                        } else {
                            smrParentNames.add(parentName);
                        }
                        if (substName.startsWith("%")) {
                            smrSubstNames.add("");
                        } else {
                            smrSubstNames.add(substName);
                        }
                        smrSubstTypes.add(substType);
                    } catch (IOException exc) {
                        System.out.println("Could not create molecule from " + smartsStr + " when parsing six membered"+
                                           " ring structures.");
                    }
                }
            }
            return "smrParser";
        }
    }

    private class prefixParser extends simpleParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                dPrefixes.put(smi, name);
            }
            return "prefixParser";
        }
    }

    /**
     * Would store the first two fields in dRetainedTrivialNames, the table read by
     * lookUpRetainedName.
     */
    private class retainedNamesParser extends simpleParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                dRetainedTrivialNames.put(smi, name);
            }
            return "retainedNamesParser";
        }

    }

    private class aliphaticChainsParser extends simpleParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                dAliphaticChains.put(smi, name);
            }
            return "aliphaticChainsParser";
        }
    }


    /**
     * The key is added to the SMARTS vector and the name table before the import is tried. A
     * failed import therefore leaves the key listed without a Molecule.
     */
    private class heteroRingParser extends simpleParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                hetRingParentSMARTS.add(smi);
                hetRingParentNames.put(smi, name);
                CxsmilesImport smiImporter = new CxsmilesImport();
                try {
                    Molecule queryMol = new Molecule();
                    smiImporter.readMol(smi, queryMol);
                    hetRingParentMols.put(smi, queryMol);
                } catch (IOException e) {
                    System.out.println("Could not create Molecule from " + smi);
                }
            }
            return "heteroRingParser";
        }
    }

    /**
     * Same flow as heteroRingParser, but it fills the hydrocarbon ring tables returned by the
     * public getters.
     */
    private class nonHeteroRingParser extends simpleParser implements CallbackIface {
        String numString = null;
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                hcRingParentSMARTS.add(smi);
                hcRingParentNames.put(smi, name);
                CxsmilesImport smiImporter = new CxsmilesImport();
                try {
                    Molecule queryMol = new Molecule();
                    smiImporter.readMol(smi, queryMol);
                    hcRingParentMols.put(smi, queryMol);
                } catch (IOException e) {
                    System.out.println("Could not create Molecule from " + smi);
                }
            }
            return "nonHeteroRingParser";
        }

    }

    /**
     * Reuses characteristicGroupParser's line parsing and only redirects where each NameSpec is
     * stored.
     */
    private class groupToReassignParser extends characteristicGroupParser {
        void putIntoDictionary(String smStr, NameSpec pp) {
            dGroupsToReassign.put(smStr, pp);
            raGroupsSMARTS.addElement(smStr);
        }
    }

    /**
     * Parses lines of the form key, seniority, optional prefix, optional suffix. Fields after the
     * fourth are ignored. For example, "A,3,p" stores seniority "3", prefix "p" and a null suffix.
     */
    private class characteristicGroupParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            NameSpec pp = new NameSpec();
            String line = ((String)arg).trim();
            if (line.startsWith("#")) {
                return "";
            }
            StringTokenizer st = new StringTokenizer(line, ",");

            int nTokens = st.countTokens();
            if (nTokens < 2) {
                return "";
            }
            String seniority = null;
            String smStr = st.nextToken().trim();
            seniority = st.nextToken().trim();
            pp.setSeniority(seniority);

            if (st.hasMoreTokens()) {
                pp.setPrefix(st.nextToken().trim());
            }
            if (st.hasMoreTokens()) {
                pp.setSuffix(st.nextToken().trim());
            }
            putIntoDictionary(smStr, pp);
            return "characteristicGroupParser";
        }

        /**
         * Override point: subclasses replace this to send the parsed entry to a different table.
         */
        void putIntoDictionary(String smStr, NameSpec pp) {
            dChGroups.put(smStr, pp);
            groupSMARTS.addElement(smStr);
        }
    }


    /**
     * Needs exactly four comma fields: structure, name, type code and a location flag that decides
     * which name list gets the name.
     */
    private class rfpParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            boolean isComment = false;
            String line = ((String)arg).trim();
            if (line.startsWith("#")) {
                isComment = true;
            }
            if (!isComment) {
                StringTokenizer st = new StringTokenizer(line, ",");
                int nTokens = st.countTokens();
                if (nTokens == 4) {
                    String smartsStr = st.nextToken().trim();
                    String name = st.nextToken().trim();
                    String typeStr = st.nextToken().trim();
                    CxsmilesImport smiImporter = new CxsmilesImport();
                    Molecule query = new Molecule();
                    try {
                        smiImporter.readMol(smartsStr, query);
                        FunctionalParent fp = new FunctionalParent();
                        Integer substType;
                        // Same type-code mapping as smrParser: any x or X gives TYPE_X, and
                        // unknown codes give TYPE_1.
                        if (typeStr.indexOf("x") >= 0 || typeStr.indexOf("X") >= 0) {
                            substType = new Integer(FunctionalParent.TYPE_X);
                        } else {
                            if (typeStr.equals("2a")) {
                                substType = new Integer(FunctionalParent.TYPE_2A);
                            } else if (typeStr.equals("2b")) {
                                substType = new Integer(FunctionalParent.TYPE_2B);
                            } else if (typeStr.equals("2c")) {
                                substType = new Integer(FunctionalParent.TYPE_2C);
                            } else if (typeStr.equals("3")) {
                                substType = new Integer(FunctionalParent.TYPE_3);
                            } else {
                                substType = new Integer(FunctionalParent.TYPE_1);
                            }
                        }
                        rfpMolecules.add(query);
                        rfpSMARTS.add(smartsStr);
                        rfpSubstTypes.add(substType);
                        // The fourth token is still unread at this point, so reading it after the
                        // import is safe.
                        String loc = st.nextToken().trim();
                        // "p" stores the name only as a parent name and "s" only as a substituent
                        // name. Any other flag stores it as both, with "" keeping the other list
                        // aligned.
                        if (loc.startsWith("p")) {
                            rfpParentNames.add(name);
                            rfpSubstNames.add("");
                        } else if (loc.startsWith("s")) {
                            rfpParentNames.add("");
                            rfpSubstNames.add(name);
                        } else {
                            rfpParentNames.add(name);
                            rfpSubstNames.add(name);
                        }
                    } catch (IOException exc) {
                        System.out.println("Could not create molecule from " + smartsStr + " when parsing retained "+
                                           "functional parent structures.");
                    }
                }
            }
            return "rfpParser";
        }
    }

    private class alternateNameParser extends simpleParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                dAlternateNames.put(smi, name);
            }
            return "alternateNameParser";
        }
    }
    
    private class nonCyclicParentParser extends simpleParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            if (parseLine(method,arg) != null) {
                dnonCyclicParents.put(smi, name);
            }
            return "nonCyclicParentParser";
        }
    }

    //Dummy parser
    class defaultParser implements CallbackIface {
        public Object callback(String method, Object arg) {
            return "";
        }
    }



    /**
     * Holds one characteristic group's seniority, prefix and suffix as the raw strings read.
     * Fields left unset stay null.
     */
    private class NameSpec {
        private String prefix;
        private String suffix;
        private String seniority;

        String getPrefix() {
            return prefix;
        }

        String getSuffix() {
            return suffix;
        }

        String getSeniority() {
            return seniority;
        }

        void setPrefix(String pf) {
            prefix = pf;
        }

        void setSuffix(String pf) {
            suffix = pf;
        }

        void setSeniority(String s) {
            seniority = s;
        }

    }
}
