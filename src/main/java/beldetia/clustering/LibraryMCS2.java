/*
 * Builds a hierarchy of clusters over a set of molecules by repeated pairwise maximum common
 * substructure search, and runs it as a command-line tool. addMolecule stores each molecule with a
 * fingerprint, an exact mass and a random activity value in openedNodes. search then repeats
 * clusterOneLevel: each open node is paired, through a heap, with the open node at the largest
 * fingerprint Tanimoto distance; a pair is merged into a new node holding their common
 * substructure, and every other open node that contains that substructure joins it. The nodes
 * built for one level, in newNodes, become openedNodes for the next, until a level merges nothing,
 * and the nodes then left become the top-level clusters of the MGraph. main parses the options,
 * reads a file or standard input, clusters, and prints a summary or the tree.
 */
package beldetia.clustering;

import beldetia.calculations.ElementalAnalyser;
import beldetia.descriptors.CFParameters;
import beldetia.descriptors.ChemicalFingerprint;
import beldetia.descriptors.MDGeneratorException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.jchem.version.VersionInfo;
import beldetia.marvin.modules.CommonStructureSearch;
import beldetia.reaction.Standardizer;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.util.CmdLine;
import beldetia.util.Heap;
import beldetia.util.MolHandler2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * Instance fields hold one clustering run, while the static fields further down (importer,
 * standardizer, flags) are set by main and read by prepare for every instance.
 */
public class LibraryMCS2 {

    public static final int DEFAULT_PAIR_COUNT = 1;
    public static final float DEFAULT_DISSIMILARITY_CUTOFF = 0.75f;
    public static final int DEFAULT_REQUIRED_CLUSTER_COUNT = 1;
    public static final int DEFAULT_ALLOWED_LEVEL_COUNT = 6;
    public static final int ATOM_COUNT_UPPER_BOUND = 45;
    public static final int STANDARD_MODE = 0;
    public static final int LOW_MEMORY_MODE = 1;
    private static final int NN = 10000;

    int clusterCount = 0;
    private float dissimCutoff = DEFAULT_DISSIMILARITY_CUTOFF;
    private int requiredClusterCount = DEFAULT_REQUIRED_CLUSTER_COUNT;
    private int allowedLevelCount = DEFAULT_ALLOWED_LEVEL_COUNT;
    private int maxClusterPercentage = 10;
    private int atomCountUpperBound = ATOM_COUNT_UPPER_BOUND;
    /**
     * Largest heap key whose pair is still tried in clusterOneLevel; keys are 1 minus a Tanimoto
     * coefficient, so the default 1.0 lets every pair through.
     */
    private float minSimilarity = 1.0F;
    private MGraph clusters = null;
    /**
     * Count of added molecules and also the next openedNodes key, so molecules take keys 0 to
     * molCount - 1.
     */
    private int molCount = 0;
    /**
     * Every fingerprint, of input molecules and of common substructures alike, is built with these
     * parameters, so any two of them can be compared.
     */
    private CFParameters cfp = new CFParameters();
    
    /**
     * Rebuilt by calculateSimilarities at each level; an entry's key is a Tanimoto distance and
     * its data a SimilarPair of openedNodes keys.
     */
    private Heap similars;
    
    /**
     * Holds two openedNodes keys; both are looked up again when the pair is taken, because either
     * node may have been merged by then.
     */
    private class SimilarPair {
        public Integer clusterId1;
        public Integer clusterId2;
        
        public SimilarPair(int id1, int id2) {
            clusterId1 = new Integer(id1);
            clusterId2 = new Integer(id2);
        }
        
        public SimilarPair(Integer id1, Integer id2) {
            clusterId1 = id1;
            clusterId2 = id2;
        }
    }
    
    /**
     * Nodes of the current level not yet placed in a cluster, keyed by molecule index or cluster
     * ID.
     */
    private Hashtable openedNodes = new Hashtable();
    /**
     * Nodes for the next level; clusterOneLevel fills it and gatherOpenedNodes turns it into
     * openedNodes.
     */
    private Hashtable newNodes = new Hashtable();
    
    private int level = 0;
    private int levelCount = 0;
    
    /**
     * Key and ID for the next merged node; search starts it at molCount so cluster keys follow the
     * molecule keys without overlap.
     */
    private int nextClusterId = 0;
    
    /**
     * Shared by merge and expandCluster, which switch its mode each time, and read by
     * colorAndAlign for the atom mapping of the last search.
     */
    private CommonStructureSearch mcsSearch = new CommonStructureSearch();
    private int minMCSsize = 9;
    
    /**
     * Reused for each mass; setMolecule must precede every exactMass call.
     */
    ElementalAnalyser analyser = new ElementalAnalyser();
    Random rg = new Random();    
    
    public LibraryMCS2() {
        // Fingerprint of 1024 bits built from paths of up to 7 bonds, each path setting 3 bits.
        cfp.setLength(1024);
        cfp.setBondCount(7);
        cfp.setBitCount(3);
        
        String[] propKeys = new String[2];
        propKeys[0] = "mass";
        propKeys[1] = "act";
        int[] propTypes = new int[2];
        propTypes[0] = 1;
        propTypes[1] = 1;
        
        // The graph carries the same two properties, mass and act, that addMolecule and merge
        // store on each molecule.
        clusters = new MGraph(propKeys, propTypes);
    }
    
    /**
     * Clears the contents of this clustering.
     */
    public void clear() {
        // Rebuilt with the constructor's property keys; nextClusterId is left alone because search
        // sets it from molCount.
        clusters = new MGraph(new String[] {"mass", "act"}, new int[] {1, 1});
        openedNodes.clear();
        newNodes.clear();
        molCount = 0;
        level = 0;
        levelCount = 0;
    }
    
    public void setDissimCutoff(float dissimCutoff) {
        this.dissimCutoff = dissimCutoff;
    }
    
    public void setMinimalSimilarityMeasurement(float minSimilarity) {
        this.minSimilarity = minSimilarity;
    }
    
    public void setRequiredClusterCount(int requiredClusterCount) {
        this.requiredClusterCount = requiredClusterCount;
    }
    
    public void setMaximumClusterPercentage(int maxClusterPercentage) {
        this.maxClusterPercentage = maxClusterPercentage;
    }
    
    public void setAllowedLevelCount(int allowedLevelCount) {
        this.allowedLevelCount = allowedLevelCount;
    }
    
    public void setAtomCountUpperBound(int atomCountUpperBound) {
        this.atomCountUpperBound = atomCountUpperBound;
    }
    
    public void setFastSearch(boolean toggleFastSearch) {
        mcsSearch.setFastSearch(toggleFastSearch);
    }
    
    /**
     * Mode setting for STANDARD_MODE and LOW_MEMORY_MODE; currently has no effect.
     * @param mode mode identifier
     * @param toggle mode flag
     */
    public void setMode(int mode, boolean toggle) {
        
    }
    
    /**
     * Sets the minimum size of the allowed MCS. Default value is 9.
     * @param mcsSize minimum number of atoms of the MCS
     */
    public void setMinimumMCSSize(int mcsSize) {
        minMCSsize = mcsSize;
    }
    
    /**
     * Adds a molecule to the MCS clustering set. A <code>MMoleculeNode</code> object
     * containing the specified molecule is created internally to store the molecule.
     * The method <code>search</code> must be called after all molecules are read in.
     * Note that the molecules get referenced from the created <code>MMoleculeNode</code>
     * objects, thus any changes to these molecules afterwards may change the clustering. 
     * @param mol molecule to be added to the set
     */
    public void addMolecule(Molecule mol) {
        ChemicalFingerprint cf = new ChemicalFingerprint(cfp);
        try {
            cf.generate(mol);
        } catch (MDGeneratorException e) {
            // On failure only the trace is printed, and the fingerprint object is still stored on
            // the molecule below.
            e.printStackTrace();
        }
        mol.setPropertyObject("CF", cf);
        
        analyser.setMolecule(mol);
        mol.setPropertyObject("mass", new Double(analyser.exactMass()));
        // Random 'activity' value
        mol.setPropertyObject("act", new Double(rg.nextInt(100) + 1));
        // An existing ID is kept; otherwise the index is used, so the third molecule read without
        // an ID gets "2".
        if (mol.getProperty("ID") == null) {
            mol.setProperty("ID", String.valueOf(molCount));
        }
        // The key is the index before the increment, matching the ID given above.
        openedNodes.put(new Integer(molCount++), new MMoleculeNode(mol));
    }
    
    /**
     * Starts the clustering of all molecules processed up until this call of this method.
     * @return result of the MCS clustering, the graph of the created clusters
     */
    public MGraph search() {
        // Merged nodes get IDs from molCount upwards, e.g. 10 molecules give clusters 10, 11 and
        // so on.
        nextClusterId = molCount;
        boolean merged = clusterOneLevel();
        levelCount = 2;
        // finished returns false, so the loop runs until a level in which no pair merges.
        while (merged && !finished()) {
            gatherOpenedNodes();
            merged = clusterOneLevel();
        }
        
        if (merged) {
            openedNodes = newNodes;
        }
        // After a level without merges, openedNodes still holds that level's nodes, and each of
        // them becomes a top-level cluster; with no molecules added, none is added.
        Enumeration i = openedNodes.elements();
        while (i.hasMoreElements()) {
            MBaseNode clusterNode = (MBaseNode) i.nextElement();
            clusters.addCluster(clusterNode);
        }
        return clusters;
    }
    
    private boolean finished() {
        return false;
    }
    
    /**
     * Called only after a level that merged, when clusterOneLevel has already emptied openedNodes.
     */
    private void gatherOpenedNodes() {
        // swapping openedNodes and newNodes
        Hashtable swap = openedNodes;
        openedNodes = newNodes;
        newNodes = swap;
        // The emptied old table is reused for the next level's new nodes.
        newNodes.clear();
    }
    
    private boolean clusterOneLevel() {
        // Pairs are recomputed from scratch at each level, since openedNodes now holds the
        // previous level's clusters.
        calculateSimilarities();
        boolean merged = false;
        try {
            // A key equal to minSimilarity still passes; with -n 0.6, keys 0.4 and 0.6 are tried,
            // and a key of 0.7 ends the loop, dropping the rest of the heap.
            while (similars.size() > 0 && !(similars.findMin() > minSimilarity)) {
                SimilarPair p = (SimilarPair) similars.getMinData();
                similars.deleteMin(); 
                // If A's partner is B and B's partner is C, merging A with B first makes the later
                // pair (B, C) fail this test, so it is skipped.
                if (openedNodes.containsKey(p.clusterId1) && openedNodes.containsKey(p.clusterId2)) {
                    merged |= merge(p);
                }
                // else one of the structures already merged (and removed from openedNodes)
            }
       
            // give each node left in openedNodes a new ancestor in newNodes
            if (merged) {
                Enumeration i = openedNodes.keys();
                while (i.hasMoreElements()) {
                    Integer cid = (Integer) i.nextElement();
                    MBaseNode n = (MBaseNode) openedNodes.get(cid);
                    // A node left unmerged gets a one-child parent with the same molecule, so it
                    // stays at the same depth as the new clusters on the next level.
                    MBaseNode newCluster = new MMoleculeNode(n.getMolecule());
                    clusters.addNode(newCluster, n);
                    newNodes.put(cid, newCluster);
                }
                // Emptying here lets gatherOpenedNodes swap the tables without losing any node.
                openedNodes.clear(); // nothing remains; all left nodes have a new ancestor
            }
        } catch (Heap.HeapException e) {
            e.printStackTrace();
            // A heap failure ends the level as if nothing merged, which also stops search.
            return false;
        }
        return merged;
    }
    
    private boolean merge(SimilarPair p) {
        MBaseNode n1 = (MBaseNode) openedNodes.get(p.clusterId1);
        MBaseNode n2 = (MBaseNode) openedNodes.get(p.clusterId2);
        Molecule q = n1.getMolecule();
        Molecule t = n2.getMolecule();
        // With the default bound 45, a molecule of 50 atoms never merges pairwise, though
        // expandCluster, which has no such check, can still add it to a cluster.
        if (q.getAtomCount() > atomCountUpperBound || t.getAtomCount() > atomCountUpperBound) {
            return false;
        }
        mcsSearch.setMolecules(q, t);
        // MCES mode is set again on every call because expandCluster switches the shared search to
        // substructure mode.
        mcsSearch.setMCESMode(true);
        mcsSearch.setMinimumCommonSize(minMCSsize);
        if (!mcsSearch.search()) {
            return false;
        }
        // The result is cloned before it is aromatized, cleaned and stored in the graph.
        Molecule mcs = mcsSearch.getResultAsMolecule().clone();
        mcs.aromatize();
        mcs.calcHybridization();
        mcs.clean(2, null);
        
        analyser.setMolecule(mcs);
        mcs.setPropertyObject("mass", new Double(analyser.exactMass()));
        // Same value as the newNodes key used below, so the ID printed for the cluster matches its
        // key.
        mcs.setProperty("ID", String.valueOf(nextClusterId));
        ChemicalFingerprint cf = new ChemicalFingerprint(cfp);
        mcs.setPropertyObject("CF", cf);
        try {
            cf.generate(mcs);
            // Random 'activity' value
            mcs.setPropertyObject("act", new Double(rg.nextInt(100) + 1));

            analyser.setMolecule(mcs);
            mcs.setPropertyObject("mass", new Double(analyser.exactMass()));
        } catch (MDGeneratorException e) {
            e.printStackTrace();
        }
        
        MBaseNode newCluster = new MMoleculeNode(mcs);
        // Both merged nodes are added under the new node in the graph.
        clusters.addNode(newCluster, n1);
        clusters.addNode(newCluster, n2);
        
        // Removing them before expandCluster keeps the pair itself out of the expansion scan.
        openedNodes.remove(p.clusterId1);
        openedNodes.remove(p.clusterId2);
        newNodes.put(new Integer(nextClusterId++), newCluster);
        
        // Must run before expandCluster, which overwrites the mapping colorAndAlign reads from
        // mcsSearch.
        colorAndAlign(q, t, true);
        expandCluster(newCluster, mcs);
        return true;
    }
    
    private void expandCluster(MBaseNode cluster, Molecule mcs) {
        // Each remaining open node whose molecule contains the common substructure joins this
        // cluster at once, leaving fewer nodes for later pairs in the same level.
        mcsSearch.setSSSMode(true);
        ChemicalFingerprint mcsCfp = 
            (ChemicalFingerprint) mcs.getPropertyObject("CF");
        Enumeration i = openedNodes.keys();
        while (i.hasMoreElements()) {
            Integer cid = (Integer) i.nextElement(); 
            MBaseNode n = (MBaseNode) openedNodes.get(cid);
            Molecule m = (Molecule) n.getContent();
            ChemicalFingerprint cf = 
                (ChemicalFingerprint) m.getPropertyObject("CF");
            // The fingerprint subset test is checked first, and only nodes passing it reach the
            // substructure search.
            if (mcsCfp.isSubSetOf(cf)) {
                mcsSearch.setMolecules(mcs, m);
                if (mcsSearch.search()) {
                    clusters.addNode(cluster, n);
                    openedNodes.remove(cid);
                    // Only the member's matched atoms are marked; the common substructure keeps
                    // its marks from merge.
                    colorAndAlign(mcs, m, false);
                }
            }
        }
    }
          
    private void colorAndAlign(Molecule query, Molecule mol, boolean queryToo) {
        // m[i] is the index in mol of query atom i, and a negative value means unmatched. Matched
        // atoms get set 2 in both molecules. Unmatched query atoms get set 1 only when queryToo is
        // true.
        int[] m = mcsSearch.getResult();
        // Both molecules are given 2D coordinates when they have none, before the alignment below.
        if (query.getDim() < 2) {
            query.clean(2, null);
        }
        if (mol.getDim() < 2) {
            mol.clean(2, null);
        }
        // Lays mol out to match the query's coordinates through the atom mapping m.
        MolHandler2 mh = new MolHandler2(query);
        mh.align(mol, m);
        for (int i = 0; i < m.length; i++) {
            if (m[i] >= 0) {
                mol.getAtom(m[i]).setSetSeq(2);
                if (queryToo) {
                    query.getAtom(i).setSetSeq(2);
                }
            } else if (queryToo) {
                query.getAtom(i).setSetSeq(1);
            }
        }
    }
    
    private void calculateSimilarities() {
        // At most one entry per open node is inserted, hence the size.
        similars = new Heap(openedNodes.size(), 2); 
        Enumeration i = openedNodes.keys();
        while (i.hasMoreElements()) {
            Integer idi = (Integer) i.nextElement();
            MBaseNode ni = (MBaseNode) openedNodes.get(idi);
            ChemicalFingerprint cfp1 = 
                (ChemicalFingerprint) ni.getMolecule().getPropertyObject("CF");
            // Starting at 0 means only positive distances count; a node whose fingerprint equals
            // every other node's gets no pair.
            float max = 0.0F;
            MBaseNode maxj = null; 
            Integer maxidj = null;
            Enumeration j = openedNodes.keys();
            while (j.hasMoreElements()) {
                Integer idj = (Integer) j.nextElement();
                MBaseNode nj = (MBaseNode) openedNodes.get(idj);
                if (idi.equals(idj)) {
                    continue;
                }
                ChemicalFingerprint cfp2 =
                    (ChemicalFingerprint) nj.getMolecule().getPropertyObject("CF"); 
                // A Tanimoto of 0.8 to B and 0.3 to C gives distances 0.2 and 0.7, so (A, C) is
                // kept with key 0.7; on a tie the node met first stays.
                float d = 1.0F - cfp1.getTanimoto(cfp2); 
                if (d > max) {
                    max = d;
                    maxj = nj;
                    maxidj = idj;
                }
            }            
            try {
                if (maxidj != null) {
                    // The same two nodes can enter twice, as (A, C) and (C, A); the second is
                    // skipped once they merge.
                    similars.insert(max, new SimilarPair(idi, maxidj));
                }
            } catch (Heap.HeapException e) {
                e.printStackTrace();
            }
        }
    }
    
    private void init() {
    }
    
    private void alloc() {
    }
    
    void dump() {
        System.out.println("==== dump ====");
        System.out.println("\n==== dump ====");
    }
    
    private static final String NL = System.getProperty("line.separator");
    private static final String PrgName = "LibraryMCS";
    private static final String PrgHeader = NL
        + PrgName + " - "
        + "Maximum Common Structure Search for a Set of Structures "
        + VersionInfo.JCHEM_VERSION + ", (C) 2004-2005 Example Corp." 
        + NL;
    private static final String UsageInfo = PrgHeader
        + "Searches the largest common substructure of a set of molecules."
        + NL + ""
        + NL + "Usage: " + PrgName + " [options] [input file] "
        + NL + ""
        + NL + "Options: "
        + NL + "  -h, --help                   this help message"
        + NL + "  -v, --verbose                verbose mode"
        + NL + "  -s, --standardizer <config>  standardizer configfile name"
        + NL + "  -w, --viewResult             display structures MCS highlighted"
        + NL + "  -o, --output [ <level> ] [ < file> ] "
        + NL + "                                 write result to terminal output or in file" 
        + NL + "                                 if <level> is specified, only the given level"
        + NL + "                                 of the hierarchy is printed, otherwise the tree"
        + NL + ""
        + NL + "  -m, --minMCS <size>          minimum required size of any MCS found"
        + NL + "  -n, --minSimilarity <thres>  minimal similarity measurement"
        + NL + "  -c, --clusterCount <count>   maximum number of clusters on top level (default 1)"
        + NL + "  -l, --levelCount <count>     maximum number of hierarchy levels (default 6)"
        + NL + "  -e, --clusterPercentage <p>  maximum percentage of top level clusters (default 10)"
        + NL + ""
        + NL + "Advanced options: "
        + NL + "  -a, --atomCount              maximum atom count for pair-wise MCS search (default 45)"
        + NL + "  -p, --pairCount              number of dissimilarity pairs stored per structures"
        + NL + "  -t, --threshold              dissimilarity threshold for pairwise MCS search"
        + NL + "  -d, --mode ( STD | LOWMEM )  standard(default) or low memory mode"
        + NL + "  -f, --fastSearch             not 100% reliable, but much faster MCS search"
        + NL + ""
        + NL;
    private static final String Examples = ""
        + NL + "Examples:" 
        + NL + "  libmcs -w                    (reads from stdin and displays clusters)"
        + NL + "  libmcs mymols.smiles         (reads given file and outputs brief summary)"
        + NL + "  libmcs struc.sdf -o          (reads from file struc.sdf, prints clusters)"
        + NL + "  libmcs struc.sdf -l 4 -o 3   (creates four levels and output the third)"
        + NL + "  libmcs s.sdf -c 10 -o r.txt  (creates 10 top level clusters and writes"
        + NL + "                                results into r.txt file)" 
        + NL + ""
        + NL + "";

    /**
     * Static state shared by main and the reading methods; molimp is set by readFromFile and used
     * by readNext.
     */
    private static CmdLine cmdLine = null;
    private static boolean verbose = false;
    private static MolImporter molimp = null;
    private static Standardizer std = null;
    private static boolean visRes = false; // visualize result        
    private static boolean hibrCalc = true;
    
    /**
     * A null name reads standard input.
     */
    public void readStructureFile(String fileName) throws Exception {
        readStructureFile(fileName != null ? new File(fileName) : null);
    }
    
    public void readStructureFile(File file) throws Exception {
        InputStream in;
        try {
            // A null file reads from standard input. A missing file is rethrown with its name in
            // the message.
            in = (file != null) ? new FileInputStream(file) : System.in;
        } catch (FileNotFoundException e) {
            // The file name is kept in the message that main prints before exiting.
            throw new Exception("File not found:" + file);
        }
        try {
            Molecule mol = readFromFile(in);
            while (mol != null) {
                addMolecule(mol);
                mol = readNext();
            }
        } finally {
            // Standard input is left open; only a stream opened here is closed.
            if (file != null) {
                in.close();
            }
        }
    }
    
    private Molecule readFromFile(InputStream in) throws Exception {      
        // readNext reads from this importer, so readFromFile must be called before it.
        molimp = new MolImporter(new MolInputStream(in));
        return readNext();
    }
    
    private Molecule readNext() throws SearchException, IOException {
        Molecule mol = null; 
        mol = molimp.read();
        // A null from the importer marks the end of input and ends the loop in readStructureFile.
        return (mol != null) ? prepare(mol) : null;
    }
        
    private Molecule prepare(Molecule mol) throws SearchException {
        // Standardizes molecule if a standardizer is set
        if (std != null) {
            mol = std.standardize(mol);
        } else {
            mol.aromatize();
        }
    
        // Coordinates are generated only for the viewer and only when the molecule has none.
        if (visRes) {
          if (mol.getDim() < 2) {
            mol.clean(2, "");
          }
        }      
        if (hibrCalc) {
            mol.calcHybridization();
        }       
        return mol;
    } 
    
    /**
     * The start ("libmcs"): reads the structures (a file, or standard input), clusters them and
     * prints a summary, the tree (-o) or one level of it (-o level), to the terminal or a file.
     */
    public static void main(String[] args) {
        // The third entry of each option is its value count; -o takes up to two optional values.
        cmdLine = new CmdLine(new Object[][] {{"h", "help", 0}, {"v", "verbose", 0}, {"s", "standardizer", 1},
            {"w", "viewResult", 0}, {"o", "output", CmdLine.OPTIONAL2}, {"m", "minMCS", 1},
            {"n", "minSimilarity", 1}, {"c", "clusterCount", 1}, {"l", "levelCount", 1},
            {"e", "clusterPercentage", 1}, {"a", "atomCount", 1}, {"p", "pairCount", 1}, {"t", "threshold", 1},
            {"d", "mode", 1}, {"f", "fastSearch", 0}});
        LibraryMCS2 lib = new LibraryMCS2();
        String input = null;
        int outLevel = -1;
        String outFile = null;
        try {
            cmdLine.parse(args);
            if (cmdLine.isSet("h")) {
                System.out.println(UsageInfo + Examples);
                return;
            }
            if (cmdLine.isSet("p")) {
                // Only one pair per structure is kept, so any -p value is refused with exit code
                // 1.
                System.err.println("-p: the clustering keeps one pair per structure (" + DEFAULT_PAIR_COUNT + ")");
                System.exit(1);
            }
            verbose = cmdLine.isSet("v");
            visRes = cmdLine.isSet("w");
            if (cmdLine.isSet("s")) {
                File config = new File(cmdLine.getValue("s"));
                // The value is taken as a config file if one exists, otherwise passed to the
                // standardizer as a string.
                std = config.isFile() ? new Standardizer(config) : new Standardizer(cmdLine.getValue("s"));
            }
            if (cmdLine.isSet("m")) {
                lib.setMinimumMCSSize(Integer.parseInt(cmdLine.getValue("m")));
            }
            if (cmdLine.isSet("n")) {
                lib.setMinimalSimilarityMeasurement(Float.parseFloat(cmdLine.getValue("n")));
            }
            if (cmdLine.isSet("c")) {
                lib.setRequiredClusterCount(Integer.parseInt(cmdLine.getValue("c")));
            }
            if (cmdLine.isSet("l")) {
                lib.setAllowedLevelCount(Integer.parseInt(cmdLine.getValue("l")));
            }
            if (cmdLine.isSet("e")) {
                lib.setMaximumClusterPercentage(Integer.parseInt(cmdLine.getValue("e")));
            }
            if (cmdLine.isSet("a")) {
                lib.setAtomCountUpperBound(Integer.parseInt(cmdLine.getValue("a")));
            }
            if (cmdLine.isSet("t")) {
                lib.setDissimCutoff(Float.parseFloat(cmdLine.getValue("t")));
            }
            if (cmdLine.isSet("d")) {
                String mode = cmdLine.getValue("d");
                if (!mode.equals("STD") && !mode.equals("LOWMEM")) {
                    throw new IllegalArgumentException("Unknown mode: " + mode);
                }
                lib.setMode(mode.equals("STD") ? STANDARD_MODE : LOW_MEMORY_MODE, true);
            }
            lib.setFastSearch(cmdLine.isSet("f"));
            // The first all-digit value becomes the level and any other becomes the file: "-o 3
            // r.txt" gives level 3 and file r.txt, "-o r.txt" a file only, "-o 3 4" level 3 and
            // file "4".
            for (String v : cmdLine.getValues("o")) {
                if (outLevel < 0 && outFile == null && v.matches("\\d+")) {
                    outLevel = Integer.parseInt(v);
                } else {
                    outFile = v;
                }
            }
            // Only one input is allowed; without one, standard input is read.
            if (cmdLine.getArguments().size() > 1) {
                throw new IllegalArgumentException("More than one input file: " + cmdLine.getArguments());
            }
            input = cmdLine.getArguments().isEmpty() ? null : cmdLine.getArguments().get(0);
            if (input == null && outFile != null) {
                // options come before the input file (see the usage): the name after -o is read
                input = outFile;
                outFile = null;
            }
        } catch (IllegalArgumentException | SearchException e) {
            // NumberFormatException is an IllegalArgumentException, so a bad number for -m, -n, -c
            // and the like lands here with its own prefix.
            System.err.println(e instanceof NumberFormatException ? "Not a number: " + e.getMessage() : e.getMessage());
            System.err.println(UsageInfo);
            System.exit(1);
        }
        try {
            verboseMsg("Reading " + (input == null ? "standard input" : input) + NL);
            lib.readStructureFile(input);
            verboseMsg(lib.molCount + " molecules read" + NL + "Clustering" + NL);
            MGraph g = lib.search();
            verboseMsg(g.getDepth() + " levels" + NL);
            // The file stream flushes automatically and writes UTF-8.
            PrintStream out = outFile == null ? System.out : new PrintStream(new FileOutputStream(outFile), true, "UTF-8");
            // Without -o a per-cluster summary is printed; with -o the tree, or just the level
            // given.
            if (!cmdLine.isSet("o")) {
                out.println(lib.molCount + " molecules read, " + g.getDepth() + " levels, "
                        + g.numOfTopLevelClusters() + " top level clusters");
                for (int i = 0; i < g.numOfTopLevelClusters(); i++) {
                    MBaseNode n = g.getTopLevelCluster(i);
                    out.println("cluster " + n.getID() + ": " + n.getLeafNodeCount() + " molecules, MCS "
                            + n.getMolecule().toFormat("smiles"));
                }
            } else {
                for (int i = 0; i < g.numOfTopLevelClusters(); i++) {
                    print(out, g.getTopLevelCluster(i), outLevel);
                }
            }
            // Standard output stays open; only a file stream is closed.
            if (out != System.out) {
                out.close();
            }
            // The viewer opens after the text output, so it is written even when the window is
            // used.
            if (visRes) {
                showResult(g);
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /** Shows the cluster viewer of the result in a frame that ends the program when closed. */
    private static void showResult(final MGraph g) {
        // The frame is built on the Swing event thread.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                javax.swing.JFrame f = new javax.swing.JFrame(PrgName);
                // Closing the window ends the program.
                f.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
                f.getContentPane().add(new beldetia.clustering.gui.MGraphPanel(g));
                f.setSize(900, 700);
                f.setVisible(true);
            }
        });
    }

    /** One line per node, indented by depth; with a level, that level's nodes only. */
    private static void print(PrintStream out, MBaseNode n, int level) {
        // With level -1 every node prints; otherwise only nodes at exactly that depth.
        if (level < 0 || n.getDepth() == level) {
            StringBuilder sb = new StringBuilder();
            // Indentation applies only to the whole tree: depth 1 gets none, depth 3 gets four
            // spaces.
            for (int d = 1; d < n.getDepth() && level < 0; d++) {
                sb.append("  ");
            }
            // Inner nodes show ID, leaf count and common substructure; leaves show the molecule ID
            // and SMILES.
            if (n.hasChildren()) {
                sb.append("cluster ").append(n.getID()).append(" (").append(n.getLeafNodeCount()).append(") ")
                    .append(n.getMolecule().toFormat("smiles"));
                if (level >= 0) {
                    sb.append(" :");
                    appendLeafIds(sb, n);
                }
            } else {
                sb.append(n.getMolecule().getProperty("ID")).append(' ').append(n.getMolecule().toFormat("smiles"));
            }
            out.println(sb);
        }
        // Children are visited only while they can still reach the requested depth, so printing
        // stops below it.
        if (level < 0 || n.getDepth() < level) {
            MBaseNode c = n.getFirstChild();
            for (int k = 0; k < n.getNumberOfChildren(); k++, c = c.getFollower()) {
                print(out, c, level);
            }
        }
    }

    /**
     * Collects the IDs of all leaves under n, in child order, each preceded by a space.
     */
    private static void appendLeafIds(StringBuilder sb, MBaseNode n) {
        if (!n.hasChildren()) {
            sb.append(' ').append(n.getMolecule().getProperty("ID"));
        }
        MBaseNode c = n.getFirstChild();
        for (int k = 0; k < n.getNumberOfChildren(); k++, c = c.getFollower()) {
            appendLeafIds(sb, c);
        }
    }

    /**
     * Output goes to standard output only when -v was given.
     */
    private static void verboseMsg(String msg) {
        if (verbose) {
            System.out.print(msg);
        }
    }
}
