package beldetia.formats;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.MDLRXNV2000Reader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV3000Reader;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads structures record by record from a stream. The format is given ("smiles", "mrv:opts" ...)
 * or recognized from the content. Formats: mrv (our own reader), mol/sdf, rxn, rgf (MDL R-group
 * file), smiles/cxsmiles, smarts/cxsmarts (parsed by CDK), skc (ISIS sketch, SkcImportNew).
 * "gzip:" and "base64:" before a format unwrap the bytes first. SMILES options: "f&lt;name&gt;,"
 * names the columns after the SMILES of each line, which become properties.
 */
public class MolImporter implements Closeable {

    private final MolInputStream in;
    private boolean queryMode;
    /** Records not yet read, each a text in {@link #format}; null until the stream is read. */
    private List<String> records;
    /** Molecules parsed all at once (mrv), or null. */
    private List<Molecule> parsed;
    private String format;
    /** Names of the columns after the SMILES of each line, or null. */
    private List<String> fields;
    /** The input was blank: read() gives one empty molecule, the iterator none. */
    private boolean blank;

    public MolImporter(MolInputStream in) {
        this.in = in;
    }

    public MolImporter(InputStream in) {
        this(in instanceof MolInputStream ? (MolInputStream) in : new MolInputStream(in));
    }

    /** @param opts the format, optionally with options after a colon; "" to recognize it */
    public MolImporter(InputStream in, String opts) {
        this(new MolInputStream(in, opts));
    }

    /** Reads the file; a name ending with ".skc" gives the SKC format. */
    public MolImporter(String fileName) throws IOException {
        this(new MolInputStream(new FileInputStream(fileName),
                fileName.toLowerCase().endsWith(".skc") ? "skc" : null));
    }

    /** Reads the file; a name ending with ".skc" gives the SKC format. */
    public MolImporter(File file) throws IOException {
        this(file.getPath());
    }

    public void setQueryMode(boolean b) {
        queryMode = b;
    }

    /** The format of the records: given or recognized; null before the first read. */
    public String getFormat() {
        return format;
    }

    /**
     * Reads the next structure. A blank input gives one empty molecule.
     *
     * @return the molecule, or null at the end of the stream
     */
    public Molecule read() throws MolFormatException, IOException {
        if (records == null) {
            load();
        }
        if (parsed != null) {
            if (!parsed.isEmpty()) {
                parsed.get(0).setInputFormat(format);
            }
            return parsed.isEmpty() ? null : parsed.remove(0);
        }
        if (records.isEmpty()) {
            return null;
        }
        String rec = records.remove(0);
        if (fields == null) {
            Molecule m = parse(rec, format, queryMode);
            m.setInputFormat(format);
            return m;
        }
        int end = rec.split("\\s", 2)[0].length();
        String rest = rec.substring(end).trim();
        if (rest.startsWith("|") && rest.indexOf('|', 1) > 0) {
            // the CXSMILES layer belongs to the structure
            end = rec.indexOf(rest) + rest.indexOf('|', 1) + 1;
            rest = rec.substring(end).trim();
        }
        Molecule m = parse(rec.substring(0, end), format, queryMode);
        String[] cols = rest.length() == 0 ? new String[0] : rest.split("\\s+");
        for (int i = 0; i < fields.size() && i < cols.length; i++) {
            m.setProperty(fields.get(i), cols[i]);
        }
        m.setInputFormat(format);
        return m;
    }

    /**
     * Fills the molecule with the next structure, its properties (SD fields) and name.
     *
     * @return false at the end of the stream
     */
    public boolean read(Molecule m) throws MolFormatException, IOException {
        Molecule r = read();
        if (r == null) {
            return false;
        }
        m.clear();
        MolBond[] bonds = r.getBondArray();
        for (MolBond b : bonds) {
            r.removeBond(b);
        }
        for (MolAtom a : r.getAtomArray()) {
            m.add(a);
        }
        for (MolBond b : bonds) {
            m.add(b);
        }
        m.setDim(r.getDim());
        m.setName(r.getName());
        for (int i = m.getPropertyCount() - 1; i >= 0; i--) {
            m.setProperty(m.getPropertyKey(i), null);
        }
        for (int i = 0; i < r.getPropertyCount(); i++) {
            m.setProperty(r.getPropertyKey(i), r.getProperty(r.getPropertyKey(i)));
        }
        return true;
    }

    /** Reads the next structure with its document; null at the end of the stream. */
    public MDocument nextDoc() throws MolFormatException, IOException {
        Molecule m = read();
        if (m == null) {
            return null;
        }
        return m.getDocument() != null ? m.getDocument() : new MDocument(m);
    }

    private void load() throws IOException {
        byte[] bytes = in.readBytes();
        records = new ArrayList<String>();
        String given = in.getGivenFormat();
        while (given != null && ("gzip".equals(baseFormat(given)) || "base64".equals(baseFormat(given)))) {
            if ("gzip".equals(baseFormat(given))) {
                bytes = gunzip(bytes);
            } else {
                try {
                    bytes = java.util.Base64.getMimeDecoder().decode(bytes);
                } catch (IllegalArgumentException ex) {
                    throw new MolFormatException("Cannot read base64: " + ex.getMessage(), ex);
                }
            }
            int i = given.indexOf(':');
            given = i < 0 || i == given.length() - 1 ? null : given.substring(i + 1);
        }
        if (given != null && "skc".equals(baseFormat(given))) {
            format = "skc";
            parsed = readSkc(bytes);
            return;
        }
        String text = new String(bytes, "UTF-8");
        format = given != null ? baseFormat(given) : MolInputStream.detectFormat(text);
        if (given != null && format.contains("smiles")) {
            fields = smilesFields(given.indexOf(':') < 0 ? "" : given.substring(given.indexOf(':') + 1));
        }
        if (text.trim().length() == 0) {
            blank = true;
            parsed = new ArrayList<Molecule>();
            parsed.add(new Molecule());
        } else if ("mrv".equals(format)) {
            parsed = MrvFormat.read(text);
        } else if ("sdf".equals(format) || "mol".equals(format)) {
            String[] parts = text.split("(?m)^\\$\\$\\$\\$\\r?$");
            for (int i = 0; i < parts.length; i++) {
                // the line end after a $$$$ line belongs to the separator, not to the title line
                String r = i == 0 ? parts[i] : parts[i].replaceFirst("^\\r?\\n", "");
                if (r.trim().length() > 0) {
                    records.add(r);
                }
            }
        } else if (format.contains("smiles") || format.contains("smarts")) {
            for (String line : text.split("\\r?\\n")) {
                if (line.trim().length() > 0) {
                    records.add(line.trim());
                }
            }
        } else {
            records.add(text);
        }
    }

    private static byte[] gunzip(byte[] b) throws IOException {
        java.util.zip.GZIPInputStream z = new java.util.zip.GZIPInputStream(new ByteArrayInputStream(b));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = z.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The column names of the SMILES options ("f&lt;name&gt;," each), or null if none. The other
     * option letters ask for what no reader here does (d, Z, s) or switches off fixes that the
     * reader never applies (c); they are accepted and change nothing.
     */
    private static List<String> smilesFields(String opts) {
        List<String> names = null;
        for (int i = 0; i < opts.length(); i++) {
            if (opts.charAt(i) == 'f') {
                int e = opts.indexOf(',', i);
                e = e < 0 ? opts.length() : e;
                if (names == null) {
                    names = new ArrayList<String>();
                }
                names.add(opts.substring(i + 1, e));
                i = e;
            }
        }
        return names;
    }

    /** The molecule of an SKC file; a file that is not one gives MolFormatException. */
    private static List<Molecule> readSkc(byte[] b) throws IOException {
        beldetia.marvin.io.formats.skc.SkcImportNew r = new beldetia.marvin.io.formats.skc.SkcImportNew();
        List<Molecule> l = new ArrayList<Molecule>();
        try {
            r.initMolImport(new MolInputStream(new ByteArrayInputStream(b)));
            MDocument doc = r.readDocument(new MDocument(r.createMol()));
            Molecule m = (Molecule) doc.getMainMoleculeGraph();
            m.setDim(2);
            l.add(m);
        } catch (java.io.EOFException ex) {
            throw new MolFormatException("Cannot read skc: the file ends inside a record", ex);
        } catch (RuntimeException ex) {
            throw new MolFormatException("Cannot read skc: " + ex, ex);
        }
        return l;
    }

    /** The format name without options, in lower case. */
    static String baseFormat(String fmt) {
        int i = fmt.indexOf(':');
        return (i < 0 ? fmt : fmt.substring(0, i)).trim().toLowerCase();
    }

    /** Parses one record of the given format. */
    static Molecule parse(String text, String fmt, boolean queryMode) throws MolFormatException {
        try {
            if ("mrv".equals(fmt)) {
                List<Molecule> l = MrvFormat.read(text);
                return l.isEmpty() ? new Molecule() : l.get(0);
            } else if ("sdf".equals(fmt) || "mol".equals(fmt)) {
                IAtomContainer c = CdkConverter.BUILDER.newAtomContainer();
                if (text.contains("V3000")) {
                    c = new MDLV3000Reader(new StringReader(text)).read(c);
                } else {
                    c = new MDLV2000Reader(new StringReader(text)).read(c);
                }
                return CdkConverter.fromCdk(c, new Molecule());
            } else if ("rgf".equals(fmt)) {
                return RgroupFileFormat.read(text);
            } else if ("rxn".equals(fmt)) {
                IReaction r = new MDLRXNV2000Reader(new StringReader(text))
                    .read(CdkConverter.BUILDER.newInstance(IReaction.class));
                return fromCdkReaction(r);
            } else if ("name".equals(fmt)) {
                // the names are read by the served OPSIN (uk.ac.cam.ch.opsin); name options stay unread
                String smiles = uk.ac.cam.ch.wwmm.opsin.NameToStructure.getInstance().parseToSmiles(text.trim());
                if (smiles == null) {
                    throw new MolFormatException("Cannot read name: " + text.trim());
                }
                Molecule m = parse(smiles, "smiles", false);
                m.setName(text.trim());
                return m;
            } else if (fmt.contains("smarts") || (queryMode && fmt.contains("smiles"))) {
                return parseSmarts(text);
            } else if (fmt.contains("smiles")) {
                MolInputStream.readSmiles(text.split("\\s")[0], false);
                SmilesParser p = new SmilesParser(CdkConverter.BUILDER);
                p.kekulise(false);
                if (text.split("\\s")[0].contains(">")) {
                    IReaction r = p.parseReactionSmiles(text);
                    boolean laidOut = false;
                    for (IAtomContainer c : org.openscience.cdk.tools.manipulator.ReactionManipulator.getAllAtomContainers(r)) {
                        laidOut |= c.stereoElements().iterator().hasNext() && c.getAtom(0).getPoint2d() == null;
                        CdkConverter.layoutStereo(singleOutsideRings(c));
                    }
                    RxnMolecule rxn = fromCdkReaction(r);
                    if (laidOut) {
                        // a component laid out alone for its stereo: the reaction is laid out in a row
                        beldetia.calculations.clean.Cleaner.clean(rxn, 2, null);
                    }
                    return rxn;
                }
                return CdkConverter.fromCdk(CdkConverter.layoutStereo(singleOutsideRings(p.parseSmiles(text))), new Molecule());
            }
        } catch (CDKException ex) {
            throw new MolFormatException("Cannot read " + fmt + ": " + ex.getMessage(), ex);
        } catch (RuntimeException ex) {
            throw new MolFormatException("Cannot read " + fmt + ": " + ex, ex);
        }
        throw new MolFormatException("Unsupported format: " + fmt);
    }

    /**
     * Gives the bonds between aromatic ring atoms that lie in no aromatic ring (biphenyl's,
     * fluorene's) the order of the Kekulé form, as SMILES means them: the unkekulized reading
     * keeps them aromatic. Without a Kekulé form (loose SMILES) only the bonds in no ring become
     * single. A chain of aromatic atoms (c:c) stays.
     */
    private static IAtomContainer singleOutsideRings(IAtomContainer c) {
        Cycles.markRingAtomsAndBonds(c);
        IAtomContainer k;
        try {
            k = c.clone();
            Kekulization.kekulize(k);
            CdkConverter.DAYLIGHT.apply(k);
        } catch (CloneNotSupportedException | CDKException ex) {
            k = null;
        }
        for (int i = 0; i < c.getBondCount(); i++) {
            IBond b = c.getBond(i);
            if (b.isAromatic() && b.getBegin().isInRing() && b.getEnd().isInRing()
                && (k == null ? !b.isInRing() : !k.getBond(i).isAromatic())) {
                b.setIsAromatic(false);
                b.setOrder(k == null ? IBond.Order.SINGLE : k.getBond(i).getOrder());
            }
        }
        return c;
    }

    private static RxnMolecule fromCdkReaction(IReaction r) {
        RxnMolecule rxn = new RxnMolecule();
        for (IAtomContainer c : r.getReactants().atomContainers()) {
            rxn.addComponent(CdkConverter.fromCdk(c, new Molecule()), RxnMolecule.REACTANTS);
        }
        for (IAtomContainer c : r.getAgents().atomContainers()) {
            rxn.addComponent(CdkConverter.fromCdk(c, new Molecule()), RxnMolecule.AGENTS);
        }
        for (IAtomContainer c : r.getProducts().atomContainers()) {
            rxn.addComponent(CdkConverter.fromCdk(c, new Molecule()), RxnMolecule.PRODUCTS);
        }
        if (rxn.getComponentCount(RxnMolecule.REACTANTS) + rxn.getComponentCount(RxnMolecule.PRODUCTS) > 0
            && (rxn.getComponentCount(RxnMolecule.REACTANTS) > 0 ? rxn.getReactant(0) : rxn.getProduct(0)).getDim() == 2) {
            rxn.setDim(2);
            rxn.placeArrow();
        }
        return rxn;
    }

    /**
     * A query molecule from SMARTS: each atom keeps its SMARTS expression as the query property
     * "smarts", its element and charge where the expression names them, and its atom map. A
     * reaction SMARTS gives a reaction: each fragment of each side is one component.
     */
    private static Molecule parseSmarts(String text) throws MolFormatException {
        QueryAtomContainer q = new QueryAtomContainer(CdkConverter.BUILDER);
        if (!Smarts.parse(q, text.split("\\s")[0])) {
            throw new MolFormatException("Cannot read SMARTS: " + Smarts.getLastErrorMesg());
        }
        Molecule m = new Molecule();
        java.util.Map<IAtom, MolAtom> map = new java.util.HashMap<IAtom, MolAtom>();
        java.util.Map<MolAtom, Object> roles = new java.util.HashMap<MolAtom, Object>();
        java.util.Set<IAtom> aromaticAtoms = new java.util.HashSet<IAtom>();
        for (IAtom ia : q.atoms()) {
            Expr e = withoutRole(((QueryAtom) org.openscience.cdk.AtomRef.deref(ia)).getExpression());
            int atno = element(e);
            MolAtom a = new MolAtom(atno > 0 ? atno : MolAtom.ATTACHMENT);
            a.setQProp("smarts", Smarts.generateAtom(e));
            a.setCharge(find(e, Expr.Type.FORMAL_CHARGE));
            a.setImplicitHcount(0);
            Object am = ia.getProperty(org.openscience.cdk.CDKConstants.ATOM_ATOM_MAPPING);
            if (am instanceof Integer) {
                a.setAtomMap((Integer) am);
            }
            map.put(ia, a);
            if (aromatic(e)) {
                aromaticAtoms.add(ia);
            }
            roles.put(a, ia.getProperty(org.openscience.cdk.CDKConstants.REACTION_ROLE));
            m.add(a);
        }
        for (IBond ib : q.bonds()) {
            String s = Smarts.generateBond(((QueryBond) org.openscience.cdk.BondRef.deref(ib)).getExpression());
            // an unmarked bond means single or aromatic; in a product, written and not matched, it is single
            // unless both atoms are aromatic (as in SMILES); an expression that no type tells is the query string
            boolean either = roles.get(map.get(ib.getBegin())) != org.openscience.cdk.ReactionRole.Product
                || aromaticAtoms.contains(ib.getBegin()) && aromaticAtoms.contains(ib.getEnd());
            int t = "=".equals(s) ? 2 : "#".equals(s) ? 3 : ":".equals(s) ? MolBond.AROMATIC : "~".equals(s) ? 8
                : "".equals(s) && either ? 6 : 1;
            MolBond b = new MolBond(map.get(ib.getBegin()), map.get(ib.getEnd()), t);
            b.setQuerystr(t != 1 || "".equals(s) || "-".equals(s) ? null : s);
            m.add(b);
        }
        if (!text.split("\\s")[0].contains(">")) {
            return m;
        }
        RxnMolecule rxn = new RxnMolecule();
        for (Molecule frag : m.convertToFrags()) {
            Object role = roles.get(frag.getAtom(0));
            int type = role == org.openscience.cdk.ReactionRole.Product ? RxnMolecule.PRODUCTS
                : role == org.openscience.cdk.ReactionRole.Agent ? RxnMolecule.AGENTS : RxnMolecule.REACTANTS;
            rxn.addComponent(frag, type);
        }
        return rxn;
    }

    /** The expression without the reaction role test that reaction SMARTS adds. */
    private static Expr withoutRole(Expr e) {
        if (e.type() == Expr.Type.AND) {
            if (e.left().type() == Expr.Type.REACTION_ROLE) {
                return withoutRole(e.right());
            } else if (e.right().type() == Expr.Type.REACTION_ROLE) {
                return withoutRole(e.left());
            }
            Expr l = withoutRole(e.left());
            return l.and(withoutRole(e.right()));
        }
        return e;
    }

    /** Whether the SMARTS atom expression can only match aromatic atoms (c, a, [c,n] ...). */
    private static boolean aromatic(Expr e) {
        switch (e.type()) {
            case AROMATIC_ELEMENT:
            case IS_AROMATIC:
                return true;
            case AND:
                return aromatic(e.left()) || aromatic(e.right());
            case OR:
                return aromatic(e.left()) && aromatic(e.right());
            default:
                return false;
        }
    }

    /** The value of the first test of the type in an AND of tests, or 0. */
    private static int find(Expr e, Expr.Type type) {
        if (e.type() == type) {
            return e.value();
        } else if (e.type() == Expr.Type.AND) {
            int l = find(e.left(), type);
            return l != 0 ? l : find(e.right(), type);
        }
        return 0;
    }

    /** The element that the expression requires, or 0. */
    private static int element(Expr e) {
        switch (e.type()) {
            case ELEMENT:
            case ALIPHATIC_ELEMENT:
            case AROMATIC_ELEMENT:
                return e.value();
            case AND:
                int l = element(e.left());
                return l > 0 ? l : element(e.right());
            default:
                return 0;
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    /** Reads one structure from a string, recognizing the format. */
    public static Molecule importMol(String s) throws MolFormatException {
        return importMol(s, null);
    }

    /** Reads one structure from a string in the given format ("smiles", "mrv:opts" ...). */
    public static Molecule importMol(String s, String fmt) throws MolFormatException {
        if (s == null || s.trim().length() == 0) {
            return new Molecule();
        }
        String f = fmt == null || fmt.length() == 0 ? MolInputStream.detectFormat(s) : baseFormat(fmt);
        if ("mrv".equals(f) || "sdf".equals(f) || "mol".equals(f)) {
            try {
                Molecule m = new MolImporter(new MolInputStream(new ByteArrayInputStream(s.getBytes("UTF-8")), f)).read();
                return m == null ? new Molecule() : m;
            } catch (MolFormatException ex) {
                throw ex;
            } catch (IOException ex) {
                throw new MolFormatException(ex);
            }
        }
        Molecule m = parse(s.trim(), f, false);
        m.setInputFormat(f);
        return m;
    }

    public static Molecule importMol(byte[] b) throws MolFormatException {
        if (b == null) {
            throw new MolFormatException("No structure data");
        }
        try {
            return importMol(new String(b, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new MolFormatException(ex);
        }
    }

    /** The structures still to read, one by one (none from a blank input); a read error ends them with an IllegalStateException. */
    public java.util.Iterator<Molecule> getIterator() {
        return new java.util.Iterator<Molecule>() {
            private Molecule next;

            @Override
            public boolean hasNext() {
                if (next == null) {
                    try {
                        next = read();
                        next = blank ? null : next;
                    } catch (IOException ex) {
                        throw new IllegalStateException(ex.getMessage(), ex);
                    }
                }
                return next != null;
            }

            @Override
            public Molecule next() {
                if (!hasNext()) {
                    throw new java.util.NoSuchElementException();
                }
                Molecule m = next;
                next = null;
                return m;
            }
        };
    }
}
