package beldetia.jchem.db;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.common.util.IntVector;
import beldetia.descriptors.ReactionFingerprint;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.jchem.db.status.incidentsets.JCSIncidents;
import beldetia.jchem.db.status.observers.PositiveScreenCounterObserver;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.reaction.Standardizer;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.JChemSearchOptions;
import beldetia.sss.search.MolSearch;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.util.BinaryDataUtil2;
import beldetia.util.ConnectionHandler;
import beldetia.util.MolHandler2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The search engine behind {@link DatabaseSearch}: screens the rows of a structure table in its
 * cache by fingerprint (and the screen handler), then matches each screened row with
 * {@link MolSearch}, or, for similarity search, compares fingerprints (Tanimoto).
 * <p>
 * The caches live in one pool per JVM, keyed by the property table's id and the table name;
 * each search first brings its cache up to date from the table's log.
 */
public class JChemSearch implements Runnable {

    /** The caches of this JVM. */
    static final CachePool cachePool = new CachePool();

    private static final int MAX_IN = JChemCache.MAX_IN_CLAUSE_SIZE;

    private ConnectionHandler conh;
    private String table;
    private int tableType;
    private int fpInts;
    private int fpOnes;
    private int fpEdges;
    private String standardizerConfig;
    private Molecule query;
    private int searchType = 2;
    private long maxTime;
    private int maxResultCount;
    private String stringToAppend = "";
    private String filterTable;
    private boolean deleteFilterTable;
    private float dissimilarityThreshold = 0.3f;
    private String resultTable;
    private int resultTableMode;
    private boolean infoToStdError;
    private int order = DatabaseSearch.ORDERING_BY_ID_OR_SIMILARITY;
    private boolean standardizationDisabled;
    private byte[] preCalculatedFingerprints;
    private boolean returnsNonHits;
    private int absoluteStereo;
    private String descriptorConfig;
    private String descriptorName;
    private boolean waitingForResult;
    private boolean searchUsingSmiles = true;
    private StructureCache structureCache;

    private volatile boolean running;
    private volatile int currentId;
    private volatile String progressMessage = "";
    private int[] results;
    private float[] dissimilarity;
    private Throwable exception;
    private boolean maxResultCountReached;
    private boolean maxTimeReached;
    private long screeningTime;
    private long searchTime;
    private PositiveScreenCounterObserver screenCounter;
    private int cacheStatus;

    public void setConnectionHandler(ConnectionHandler conh) {
        this.conh = conh;
    }

    /**
     * Sets the structure table and reads its entries (type, fingerprint size, standardizer).
     *
     * @throws PropertyNotSetException when the table has no entries
     */
    public void setStructureTable(String table) throws SQLException, PropertyNotSetException {
        String prefix = "table." + table + ".";
        String type = DatabaseProperties.getProperty(conh, prefix + "type");
        String bits = DatabaseProperties.getProperty(conh, prefix + "fp.numberOfBits");
        if (type == null || bits == null) {
            throw new PropertyNotSetException("No structure table entries for " + table
                    + " in " + conh.getPropertyTable());
        }
        this.table = table;
        tableType = Integer.parseInt(type);
        fpInts = BinaryDataUtil2.translateBitCountToIntCount(Integer.parseInt(bits));
        fpOnes = Integer.parseInt(DatabaseProperties.getProperty(conh, prefix + "fp.numberOfOnes"));
        fpEdges = Integer.parseInt(DatabaseProperties.getProperty(conh, prefix + "fp.numberOfEdges"));
        standardizerConfig = DatabaseProperties.getProperty(conh, prefix + "standardizerConfig");
    }

    public void setQueryStructure(Molecule mol) {
        query = mol == null ? null : mol.cloneMolecule();
    }

    /** Reads the query (SMILES, SMARTS, molfile, MRV ...); null or "" is an empty query. */
    public void setQueryStructure(String s) throws MolFormatException {
        query = s == null || s.length() == 0 ? null : MolImporter.importMol(s);
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }

    /**
     * An SQL condition on the table's rows ("cd_id > 10"), or one that continues it ("AND ...",
     * "OR ...").
     */
    public void setStringToAppend(String s) {
        stringToAppend = s == null ? "" : s;
    }

    /** A table (a result table) whose "to" values are the only candidates. */
    public void setFilterTable(String filterTable) {
        this.filterTable = filterTable;
    }

    /** Whether the filter table's rows are deleted when the search ends. */
    public void setDeleteFilterTableWhenReady(boolean b) {
        deleteFilterTable = b;
    }

    public void setDissimilarityThreshold(float t) {
        dissimilarityThreshold = t;
    }

    public void setResultTable(String resultTable) {
        this.resultTable = resultTable;
    }

    public void setResultTableMode(int mode) {
        resultTableMode = mode;
    }

    public void setInfoToStdError(boolean b) {
        infoToStdError = b;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStandardizationDisabled(boolean b) {
        standardizationDisabled = b;
    }

    /** The query fingerprint as bytes, used instead of the one made from the query. */
    public void setPreCalculatedFingerprints(byte[] fp) {
        preCalculatedFingerprints = fp;
    }

    public void setReturnsNonHits(boolean b) {
        returnsNonHits = b;
    }

    public void setAbsoluteStereo(int absoluteStereo) {
        this.absoluteStereo = absoluteStereo;
    }

    public void setDescriptorConfig(String descriptorConfig) {
        this.descriptorConfig = descriptorConfig;
    }

    public void setDescriptorName(String descriptorName) {
        this.descriptorName = descriptorName;
    }

    /** Whether rows are matched as their cd_smiles (true) or as their cd_structure, standardized as when stored. */
    public void setSearchUsingSmilesField(boolean b) {
        searchUsingSmiles = b;
    }

    /** run() returns when the search has ended (it always runs on the caller's thread here). */
    public void setWaitingForResult(boolean b) {
        waitingForResult = b;
    }

    /** The molecules of the hits are put into the cache, by cd_id. */
    public void cacheStructures(StructureCache cache) {
        structureCache = cache;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public synchronized int getResultCount() {
        return results == null ? 0 : results.length;
    }

    /** The rows that passed the screens (counted by a PositiveScreenCounterObserver). */
    public synchronized int getScreenedCount() {
        return screenCounter == null ? 0 : screenCounter.getPositiveScreenCount();
    }

    public int getCurrentId() {
        return currentId;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    /** The status of the last cache load (JChemCache.STATUS_*). */
    int getCacheStatus() {
        return cacheStatus;
    }

    public boolean isMaxResultCountReached() {
        return maxResultCountReached;
    }

    public boolean isMaxTimeReached() {
        return maxTimeReached;
    }

    public synchronized int[] getResults() {
        return results;
    }

    /** The dissimilarity of each hit (similarity search), parallel to getResults (not the non-hits). */
    public synchronized float[] getDissimilarity() {
        return dissimilarity;
    }

    /** The error that ended the last run, or null. */
    public Throwable getException() {
        return exception;
    }

    public long getScreeningTime() {
        return screeningTime;
    }

    public long getSearchTime() {
        return searchTime;
    }

    /** Runs the search; an error is kept for getException. */
    @Override
    public void run() {
        exception = null;
        try {
            search();
        } catch (Throwable e) {
            exception = e;
            if (infoToStdError) {
                e.printStackTrace();
            }
        } finally {
            setRunning(false);
        }
    }

    private void search() throws Exception {
        setRunning(true);
        maxResultCountReached = false;
        maxTimeReached = false;
        synchronized (this) {
            results = new int[0];
            dissimilarity = null;
        }
        long start = System.currentTimeMillis();
        JCSIncidents incidents = new JCSIncidents();
        synchronized (this) {
            screenCounter = (PositiveScreenCounterObserver) incidents.addObserver(
                    PositiveScreenCounterObserver.getFactory());
        }
        Molecule q = query == null ? new Molecule() : query.cloneMolecule();
        if (!standardizationDisabled) {
            if (standardizerConfig != null) {
                DbStandardizer.standardize_JCS2(q, new Standardizer(standardizerConfig), searchType, tableType);
            } else {
                DbStandardizer.standardize_JCS(q, null, searchType);
            }
        }
        int[] fp;
        if (preCalculatedFingerprints != null) {
            fp = BinaryDataUtil2.getBytesInInts(preCalculatedFingerprints, 0, fpInts);
        } else if (tableType == 1) {
            // a reaction table's layout: similarity compares it by role, the screen hashed (ReactionFingerprint)
            fp = ReactionFingerprint.getFingerprint(q, fpInts, fpOnes, fpEdges);
            if (searchType != SearchConstants.SIMILARITY) {
                fp = ReactionFingerprint.getChemicalHashedFingerprint(fp, fpInts);
            }
        } else {
            fp = new MolHandler2(q).generateFingerprintInInts(fpInts, fpOnes, fpEdges);
        }
        int[] fpNoRing = fp.clone();

        progressMessage = "Loading cache";
        JChemCache cache = getCache();
        cache.addSearcher(this);
        try {
            IntVector candidates = getCandidates(cache);
            JChemSearchOptions options = new JChemSearchOptions(searchType);
            options.setDissimilarityThreshold(dissimilarityThreshold);
            options.setDescriptorConfig(descriptorConfig);
            options.setMarkushEnabled(tableType == 3);
            List<Hit> hits = new ArrayList<Hit>();
            IntVector nonHits = returnsNonHits ? new IntVector() : null;
            progressMessage = "Screening";
            if (searchType == SearchConstants.SIMILARITY) {
                similarity(cache, candidates, fp, hits, nonHits, start, incidents);
                screeningTime = System.currentTimeMillis() - start;
                if (structureCache != null) {
                    cacheHits(cache, hits);
                }
            } else {
                ScreenedQueueHandler sqh = new ScreenedQueueHandler(incidents);
                if (searchType == SearchConstants.SUPERSTRUCTURE && tableType == 3) {
                    // a Markush row's fingerprint holds the bits of all its members, where one member
                    // fits a superstructure: the row goes to matching unscreened
                    IntVector plain = new IntVector();
                    for (int i = 0; i < candidates.size(); i++) {
                        int index = cache.findID(candidates.get(i));
                        if (index != -1 && cache.getFlags(index).isMarkush()) {
                            sqh.put(candidates.get(i), index, false);
                        } else {
                            plain.add(candidates.get(i));
                        }
                    }
                    candidates = plain;
                }
                cache.putScreenedToQueue(fp, fpNoRing, q, options, searchType == SearchConstants.DUPLICATE, candidates, false,
                        nonHits, sqh);
                screeningTime = System.currentTimeMillis() - start;
                progressMessage = "Searching";
                match(cache, q, sqh, hits, nonHits, start);
            }
            order(hits);
            int hitCount = hits.size();
            if (returnsNonHits) {
                // the non-hits follow the hits, ascending when the search is ordered
                if (order != DatabaseSearch.NO_ORDERING) {
                    nonHits.sort();
                }
                for (int i = 0; i < nonHits.size(); i++) {
                    hits.add(new Hit(nonHits.get(i), 0f));
                }
            }
            synchronized (this) {
                results = new int[hits.size()];
                dissimilarity = searchType == SearchConstants.SIMILARITY ? new float[hitCount] : null;
                for (int i = 0; i < hits.size(); i++) {
                    results[i] = hits.get(i).id;
                    if (dissimilarity != null && i < hitCount) {
                        dissimilarity[i] = hits.get(i).dissimilarity;
                    }
                }
            }
            writeResultTable();
            if (deleteFilterTable && filterTable != null) {
                execute("DELETE FROM " + filterTable);
            }
        } finally {
            cache.removeSearcher(this);
            searchTime = System.currentTimeMillis() - start;
            progressMessage = "Search finished";
        }
    }

    /** The cache of the table from the pool, made if missing, brought up to date. */
    private JChemCache getCache() throws SQLException, DatabaseSearchException {
        cachePool.setMemSize(CachePool.DETECT, CachePool.DETECT);
        String key = "PT_ID_" + new DatabaseProperties(conh, false).getPropertyTableId() + "." + table;
        JChemCache cache;
        synchronized (cachePool) {
            cache = cachePool.getCache(key);
            if (cache == null) {
                cache = newCache(key);
                cachePool.put(key, cache);
            }
        }
        cacheStatus = cache.loadCache(conh, true);
        if ((cacheStatus & JChemCache.STATUS_OUT_OF_MEMORY) != 0) {
            cache = new FakeGeneralCache(conh, table, key, 0, 100, false, cachePool, timeStamp(),
                    new JChemObserverImpl());
            cache.loadCache(conh, true);
        }
        return cache;
    }

    private JChemCache newCache(String key) throws SQLException, DatabaseSearchException {
        JChemObserverImpl observer = new JChemObserverImpl();
        if (tableType == 3) {
            boolean descriptorTables = true;
            for (String name : MarkushTableInfo.getMarkushDescriptorNames()) {
                descriptorTables &= DatabaseProperties.tableExists(conh.getConnection(),
                        MDTableHandler.getMDTableName(table, name));
            }
            if (descriptorTables) {
                return new MarkushFPObjectCache(conh, table, key, 0, 100, false, cachePool, timeStamp(), observer);
            }
            return new MarkushFPDataCache(conh, table, key, 0, 100, false, cachePool, timeStamp(), observer);
        }
        return new GeneralCache(conh, table, key, 0, 100, false, cachePool, timeStamp(), observer);
    }

    private static String timeStamp() {
        return new java.sql.Timestamp(System.currentTimeMillis()).toString();
    }

    /**
     * All ids of the cache, or those of the filter table, or those meeting the condition appended
     * to the where clause.
     */
    private IntVector getCandidates(JChemCache cache) throws SQLException {
        if (filterTable != null) {
            return selectIds("SELECT DISTINCT " + toColumn() + " FROM " + filterTable);
        }
        String condition = stringToAppend.trim();
        if (condition.length() > 0) {
            String upper = condition.toUpperCase();
            boolean joined = upper.startsWith("AND ") || upper.startsWith("OR ");
            return selectIds("SELECT cd_id FROM " + table + " WHERE "
                    + (joined ? (upper.startsWith("OR ") ? "1 = 0 " : "1 = 1 ") : "") + condition);
        }
        return cache.getAllIDs();
    }

    /** The column of the result (and filter) tables, "to", quoted as the database quotes names. */
    private String toColumn() throws SQLException {
        String quote = conh.getConnection().getMetaData().getIdentifierQuoteString().trim();
        return quote + "to" + quote;
    }

    private IntVector selectIds(String sql) throws SQLException {
        IntVector ids = new IntVector();
        Statement st = conh.getConnection().createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        } finally {
            st.close();
        }
        ids.sort();
        return ids;
    }

    /** Tanimoto dissimilarity of each candidate; those within the threshold are hits. */
    private void similarity(JChemCache cache, IntVector candidates, int[] fp, List<Hit> hits,
            IntVector nonHits, long start, JCSIncidents incidents) {
        int[] t = new int[cache.getFPColumnCount()];
        for (int i = 0; i < candidates.size() && running && !timeUp(start); i++) {
            int id = candidates.get(i);
            int index = cache.findID(id);
            if (index == -1) {
                continue;
            }
            currentId = id;
            cache.getSimilarityDescriptor(index, t);
            int common = 0;
            int either = 0;
            for (int x = 0; x < fp.length && x < t.length; x++) {
                common += Integer.bitCount(fp[x] & t[x]);
                either += Integer.bitCount(fp[x] | t[x]);
            }
            float d = either == 0 ? 0f : 1f - (float) common / either;
            if (d <= dissimilarityThreshold) {
                incidents.report(incidents.getScreenedPositiveIncident());
                if (addHit(hits, new Hit(id, d), start)) {
                    return;
                }
            } else if (nonHits != null) {
                nonHits.add(id);
            }
        }
    }

    /** Puts the molecules of the hits into the structure cache. */
    private void cacheHits(JChemCache cache, List<Hit> hits) throws Exception {
        IntVector ids = new IntVector();
        IntVector indices = new IntVector();
        for (Hit hit : hits) {
            ids.add(hit.id);
            indices.add(cache.findID(hit.id));
        }
        List<Molecule> mols = loadTargets(cache, ids, indices);
        for (int i = 0; i < ids.size(); i++) {
            structureCache.put(ids.get(i), mols.get(i));
        }
    }

    /** Matches each screened row with MolSearch. */
    private void match(JChemCache cache, Molecule q, ScreenedQueueHandler sqh, List<Hit> hits,
            IntVector nonHits, long start) throws Exception {
        IntVector ids = sqh.getIds();
        IntVector indices = sqh.getIndices();
        List<Molecule> targets = loadTargets(cache, ids, indices);
        MolSearch ms = new MolSearch();
        ms.setSearchOptions(new JChemSearchOptions(searchType));
        if (searchType == SearchConstants.DUPLICATE && tableType == 3) {
            // a Markush table keeps the query's hydrogens: a duplicate is compared without explicit
            // hydrogens, as the search without index does (the rows' in matchesAsItStands)
            q = q.cloneMolecule();
            Hydrogenize.removeHAtoms(q, 0);
        }
        for (int i = 0; i < ids.size() && running && !timeUp(start); i++) {
            int id = ids.get(i);
            currentId = id;
            Molecule target = targets.get(i);
            if (target != null && matches(ms, q, target)) {
                if (structureCache != null) {
                    structureCache.put(id, target);
                }
                if (addHit(hits, new Hit(id, 0f), start)) {
                    return;
                }
            } else if (nonHits != null) {
                nonHits.add(id);
            }
        }
    }

    /** Adds a hit; true when the maximum count or time is reached and the search stops. */
    private boolean addHit(List<Hit> hits, Hit hit, long start) {
        hits.add(hit);
        if (maxResultCount > 0 && hits.size() >= maxResultCount) {
            maxResultCountReached = true;
            return true;
        }
        return timeUp(start);
    }

    /** True, and maxTimeReached set, when the maximum time has passed since start. */
    private boolean timeUp(long start) {
        maxTimeReached |= maxTime > 0 && System.currentTimeMillis() - start > maxTime;
        return maxTimeReached;
    }

    private boolean matches(MolSearch ms, Molecule q, Molecule target) throws Exception {
        if (Supergraph.isMarkushMolecule(target)) {
            // a Markush row matches when one of its enumerated members does
            MarkushEnumerationPlugin members = new MarkushEnumerationPlugin();
            members.setAlignScaffold(true);
            members.setMolecule(target);
            members.run();
            for (Molecule m; (m = members.getNextStructure()) != null; ) {
                m.aromatize();
                if (matchesAsItStands(ms, q, m)) {
                    return true;
                }
            }
            return false;
        }
        return matchesAsItStands(ms, q, target);
    }

    /** Whether q matches target as it stands (an enumerated member that keeps an undefined R-atom too). */
    private boolean matchesAsItStands(MolSearch ms, Molecule q, Molecule target) throws Exception {
        switch (searchType) {
            case SearchConstants.FULL:
            case SearchConstants.DUPLICATE:
                if (searchType == SearchConstants.DUPLICATE && tableType == 3) {
                    // the row or member without explicit hydrogens, as the query (match)
                    target = target.cloneMolecule();
                    Hydrogenize.removeHAtoms(target, 0);
                }
                ms.setSubgraphSearch(false);
                ms.setQuery(q);
                ms.setTarget(target);
                return ms.isMatching();
            case SearchConstants.SUPERSTRUCTURE:
                return isSubstructure(ms, target, q);
            case SearchConstants.FULL_FRAGMENT:
                if (target.isReaction()) {
                    return isWholeFragments(ms, q, target);
                }
                ms.setSubgraphSearch(false);
                ms.setQuery(q);
                for (Molecule frag : target.cloneMolecule().convertToFrags()) {
                    ms.setTarget(frag);
                    if (ms.isMatching()) {
                        return true;
                    }
                }
                return false;
            default:
                return isSubstructure(ms, q, target);
        }
    }

    /**
     * Whether q matches whole fragments of a reaction target (a reaction query each by role): a hit
     * whose atoms hold all their neighbours and no more bonds than q.
     */
    private static boolean isWholeFragments(MolSearch ms, Molecule q, Molecule target) throws Exception {
        ms.setSubgraphSearch(true);
        ms.setQuery(q);
        ms.setTarget(target);
        MoleculeGraph t = target.getGraphUnion();
        for (int[] hit = ms.findFirst(); hit != null; hit = ms.findNext()) {
            java.util.Set<MolAtom> atoms = new java.util.HashSet<MolAtom>();
            for (int i : hit) {
                atoms.add(t.getAtom(i));
            }
            boolean whole = true;
            int bonds = 0;
            for (MolAtom a : atoms) {
                for (int k = 0; k < a.getBondCount(); k++) {
                    whole &= atoms.contains(a.getLigand(k));
                    bonds++;
                }
            }
            if (whole && bonds == 2 * q.getBondCount()) {
                return true;
            }
        }
        return false;
    }

    /** Whether q is a substructure of target; q's explicit hydrogens match target's hydrogens, implicit ones too. */
    private static boolean isSubstructure(MolSearch ms, Molecule q, Molecule target) throws Exception {
        ms.setSubgraphSearch(true);
        ms.setQuery(q);
        for (int i = 0; i < q.getAtomCount(); i++) {
            if (q.getAtom(i).getAtno() == 1) {
                target = target.cloneMolecule();
                Hydrogenize.convertImplicitHToExplicit(target);
                break;
            }
        }
        ms.setTarget(target);
        return ms.isMatching();
    }

    /**
     * The molecules of the screened rows: from the cache's SMILES and flags for a general cache,
     * else read from the table (cd_id IN batches of 1000); cd_structure when not searching the SMILES.
     */
    private List<Molecule> loadTargets(JChemCache cache, IntVector ids, IntVector indices)
            throws Exception {
        List<Molecule> mols = new ArrayList<Molecule>(ids.size());
        if (cache instanceof MarkushCacheBase) {
            for (int i = 0; i < ids.size(); i++) {
                byte[] mrv = cache.getStructureStringInBytes(indices.get(i));
                mols.add(mrv == null ? null : MolImporter.importMol(mrv));
            }
            return mols;
        }
        if (cache instanceof GeneralCache && searchUsingSmiles) {
            for (int i = 0; i < ids.size(); i++) {
                String s = cache.getStructureString(indices.get(i));
                StructureFlags f = cache.getFlags(indices.get(i));
                mols.add(new MoleculePersister(s, StructureFlagSet.fromString(
                        f == null ? "" : f.toString())).getMol());
            }
            return mols;
        }
        java.util.Map<Integer, Molecule> byId = new java.util.HashMap<Integer, Molecule>();
        String column = tableType == 3 ? "cd_markush" : !searchUsingSmiles ? "cd_structure"
                : tableType == 4 ? "cd_smarts" : "cd_smiles";
        Connection con = conh.getConnection();
        Standardizer rowStandardizer = searchUsingSmiles || standardizerConfig == null ? null
                : new Standardizer(standardizerConfig);
        for (int from = 0; from < ids.size(); from += MAX_IN) {
            int to = Math.min(ids.size(), from + MAX_IN);
            StringBuilder sql = new StringBuilder("SELECT cd_id, " + column + ", cd_flags FROM " + table
                    + " WHERE cd_id IN (");
            for (int i = from; i < to; i++) {
                sql.append(i == from ? "?" : ", ?");
            }
            PreparedStatement ps = con.prepareStatement(sql.append(")").toString());
            try {
                for (int i = from; i < to; i++) {
                    ps.setInt(i - from + 1, ids.get(i));
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    if (tableType == 3) {
                        byte[] mrv = beldetia.util.DatabaseTools.readBytes(rs, 2);
                        byId.put(rs.getInt(1), mrv == null ? null : MolImporter.importMol(mrv));
                        continue;
                    }
                    if (!searchUsingSmiles) {
                        Molecule m = MolImporter.importMol(beldetia.util.DatabaseTools.readBytes(rs, 2));
                        DbStandardizer.standardize_UH(m, rowStandardizer, tableType);
                        byId.put(rs.getInt(1), m);
                        continue;
                    }
                    byId.put(rs.getInt(1), new MoleculePersister(rs.getString(2),
                            StructureFlagSet.fromString(rs.getString(3) == null ? "" : rs.getString(3))).getMol());
                }
            } finally {
                ps.close();
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            mols.add(byId.get(ids.get(i)));
        }
        return mols;
    }

    /** Orders the hits: by id, by dissimilarity (similarity search), or as found. */
    private void order(List<Hit> hits) {
        if (order == DatabaseSearch.ORDERING_BY_ID
                || (order == DatabaseSearch.ORDERING_BY_ID_OR_SIMILARITY && searchType != SearchConstants.SIMILARITY)) {
            Collections.sort(hits, new Comparator<Hit>() {
                public int compare(Hit a, Hit b) {
                    return Integer.compare(a.id, b.id);
                }
            });
        } else if (order == DatabaseSearch.ORDERING_BY_ID_OR_SIMILARITY) {
            Collections.sort(hits, new Comparator<Hit>() {
                public int compare(Hit a, Hit b) {
                    int c = Float.compare(a.dissimilarity, b.dissimilarity);
                    return c != 0 ? c : Integer.compare(a.id, b.id);
                }
            });
        }
    }

    /** Writes the results into the result table ("to" column), made or replaced as the mode says. */
    private void writeResultTable() throws SQLException {
        if (resultTable == null || resultTableMode == DatabaseSearch.NO_RESULT_TABLE) {
            return;
        }
        Connection con = conh.getConnection();
        boolean exists = DatabaseProperties.tableExists(con, resultTable);
        if (exists && resultTableMode == DatabaseSearch.CREATE_OR_REPLACE_RESULT_TABLE) {
            execute("DROP TABLE " + resultTable);
            exists = false;
        }
        if (!exists) {
            execute("CREATE TABLE " + resultTable + " (" + toColumn() + " INTEGER NOT NULL)");
        }
        PreparedStatement ps = con.prepareStatement("INSERT INTO " + resultTable + " (" + toColumn() + ") VALUES (?)");
        try {
            for (int id : results) {
                ps.setInt(1, id);
                ps.addBatch();
            }
            ps.executeBatch();
            CommitableStatement.commit(con);
        } finally {
            ps.close();
        }
    }

    private void execute(String sql) throws SQLException {
        Statement st = conh.getConnection().createStatement();
        try {
            st.executeUpdate(sql);
        } finally {
            st.close();
        }
    }

    private static final class Hit {
        final int id;
        final float dissimilarity;

        Hit(int id, float dissimilarity) {
            this.id = id;
            this.dissimilarity = dissimilarity;
        }
    }
}
