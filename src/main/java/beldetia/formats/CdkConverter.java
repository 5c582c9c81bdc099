package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.stereo.StereoElementFactory;

import beldetia.struc.DPoint3;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.Expandable;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import org.openscience.cdk.sgroup.SgroupBracket;
import org.openscience.cdk.sgroup.SgroupKey;
import org.openscience.cdk.sgroup.SgroupType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * The one converter between our molecule graph and CDK's atom container. Atom and bond indexes
 * are kept: atom i of the graph is atom i of the container.
 */
public final class CdkConverter {

    static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    /** CDK's Daylight aromaticity model over all cycles, as aromatize and the SMILES reader apply it. */
    static final Aromaticity DAYLIGHT = new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6)));

    private CdkConverter() {
    }

    /** A CDK container with the same atoms and bonds in the same order. */
    public static IAtomContainer toCdk(MoleculeGraph g) {
        IAtomContainer c = BUILDER.newAtomContainer();
        Map<MolAtom, IAtom> map = new HashMap<MolAtom, IAtom>();
        Map<MolBond, IBond> bondMap = new HashMap<MolBond, IBond>();
        int dim = g.getDim();
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            IAtom ia;
            int atno = a.getAtno();
            if (atno > 0 && atno <= 118) {
                ia = BUILDER.newInstance(IAtom.class, PeriodicSystem.getSymbol(atno));
                ia.setImplicitHydrogenCount(a.getImplicitHcount());
                if (a.getMassno() != 0) {
                    ia.setMassNumber(a.getMassno());
                }
            } else {
                String label = atno == MolAtom.RGROUP ? "R" + (a.getRgroup() > 0 ? a.getRgroup() : "")
                    : (atno == MolAtom.PSEUDO || atno == SgroupAtom.SGROUP) && a.getAliasstr() != null ? a.getAliasstr() : "*";
                ia = BUILDER.newInstance(IPseudoAtom.class, label);
                ia.setImplicitHydrogenCount(0);
            }
            ia.setFormalCharge(a.getCharge());
            if (dim == 3) {
                ia.setPoint3d(new Point3d(a.getX(), a.getY(), a.getZ()));
            } else if (dim == 2) {
                ia.setPoint2d(new Point2d(a.getX(), a.getY()));
            }
            if (a.getAtomMap() != 0) {
                ia.setProperty(CDKConstants.ATOM_ATOM_MAPPING, a.getAtomMap());
            }
            c.addAtom(ia);
            map.put(a, c.getAtom(c.getAtomCount() - 1));
            for (int r = 0; r < a.getRadical(); r++) {
                c.addSingleElectron(BUILDER.newInstance(org.openscience.cdk.interfaces.ISingleElectron.class, map.get(a)));
            }
        }
        for (int k = 0; k < g.getBondCount(); k++) {
            MolBond b = g.getBond(k);
            IBond ib = BUILDER.newInstance(IBond.class, map.get(b.getAtom1()), map.get(b.getAtom2()));
            int t = b.getType();
            if (t == MolBond.AROMATIC) {
                ib.setOrder(IBond.Order.UNSET);
                ib.setIsAromatic(true);
                ib.getBegin().setIsAromatic(true);
                ib.getEnd().setIsAromatic(true);
            } else {
                ib.setOrder(t == 2 ? IBond.Order.DOUBLE : t == 3 ? IBond.Order.TRIPLE : IBond.Order.SINGLE);
            }
            int st = b.getFlags() & MolBond.STEREO1_MASK;
            if (st == MolBond.STEREO1_UP) {
                ib.setStereo(IBond.Stereo.UP);
            } else if (st == MolBond.STEREO1_DOWN) {
                ib.setStereo(IBond.Stereo.DOWN);
            } else if (st == MolBond.STEREO1_MASK) {
                ib.setStereo(t == 2 ? IBond.Stereo.E_OR_Z : IBond.Stereo.UP_OR_DOWN);
            }
            c.addBond(ib);
            bondMap.put(b, c.getBond(c.getBondCount() - 1));
        }
        if (g instanceof Molecule) {
            c.setTitle(((Molecule) g).getName());
            sgroupsToCdk((Molecule) g, c, map, bondMap);
        }
        // stereo lives in the coordinates and wedges: CDK reads it from there
        if (dim == 2) {
            c.setStereoElements(StereoElementFactory.using2DCoordinates(c).createAll());
        } else if (dim == 3) {
            c.setStereoElements(StereoElementFactory.using3DCoordinates(c).createAll());
        }
        return c;
    }

    /**
     * Gives the container, if it has stereo but no coordinates (SMILES), 2D coordinates and wedges
     * that keep its stereo; with coordinates (CXSMILES), the wedges alone, the atoms staying.
     */
    public static IAtomContainer layoutStereo(IAtomContainer c) throws CDKException {
        if (c.stereoElements().iterator().hasNext() && c.getAtom(0).getPoint2d() == null) {
            new StructureDiagramGenerator().generateCoordinates(c);
        } else if (c.stereoElements().iterator().hasNext()) {
            // double bonds follow the coordinates: none is marked as left open (wavy)
            new StructureDiagramGenerator().generateWedges(c);
            for (IBond b : c.bonds()) {
                if (b.getStereo() == IBond.Stereo.UP_OR_DOWN || b.getStereo() == IBond.Stereo.E_OR_Z) {
                    b.setStereo(IBond.Stereo.NONE);
                }
            }
        }
        return c;
    }

    /** The CDK expression of a SMARTS bond expression ("=,:", "!@" ...). */
    public static org.openscience.cdk.isomorphism.matchers.Expr smartsBond(String s) {
        org.openscience.cdk.isomorphism.matchers.QueryAtomContainer q = new org.openscience.cdk.isomorphism.matchers.QueryAtomContainer(BUILDER);
        org.openscience.cdk.smarts.Smarts.parse(q, "*" + s + "*");
        return ((org.openscience.cdk.isomorphism.matchers.QueryBond) org.openscience.cdk.BondRef.deref(q.getBond(0))).getExpression();
    }

    /** Sets the wedges of the graph's bonds to those of the container made from it by toCdk. */
    public static void copyWedges(IAtomContainer c, MoleculeGraph g) {
        for (int k = 0; k < g.getBondCount(); k++) {
            IBond ib = c.getBond(k);
            MolBond b = g.getBond(k);
            if (ib.getBegin() != c.getAtom(g.indexOf(b.getAtom1()))) {
                b.swap();
            }
            b.setFlags(ib.getStereo() == IBond.Stereo.UP ? MolBond.STEREO1_UP
                : ib.getStereo() == IBond.Stereo.DOWN ? MolBond.STEREO1_DOWN
                : ib.getStereo() == IBond.Stereo.UP_OR_DOWN || ib.getStereo() == IBond.Stereo.E_OR_Z ? MolBond.STEREO1_MASK : 0,
                MolBond.STEREO1_MASK);
        }
    }

    /** The container with aromatic bonds given alternating single and double orders. */
    public static IAtomContainer toKekuleCdk(MoleculeGraph g) throws CDKException {
        IAtomContainer c = toCdk(g);
        for (IBond b : c.bonds()) {
            if (b.getOrder() == IBond.Order.UNSET) {
                org.openscience.cdk.aromaticity.Kekulization.kekulize(c);
                break;
            }
        }
        return c;
    }

    /** Fills m with the atoms and bonds of the container, in the same order. */
    public static <T extends Molecule> T fromCdk(IAtomContainer c, T m) {
        return fromCdk(c, m, new HashMap<IAtom, MolAtom>());
    }

    /** fromCdk, putting the molecule's atom for each CDK atom in map (contracted S-groups keep theirs). */
    static <T extends Molecule> T fromCdk(IAtomContainer c, T m, Map<IAtom, MolAtom> map) {
        boolean has3d = false, has2d = false;
        for (IAtom ia : c.atoms()) {
            MolAtom a;
            if (ia instanceof IPseudoAtom || ia.getAtomicNumber() == null || ia.getAtomicNumber() == 0) {
                String label = ia instanceof IPseudoAtom ? ((IPseudoAtom) ia).getLabel() : ia.getSymbol();
                if (label != null && label.matches("R[0-9]*|R#")) {
                    a = new MolAtom(MolAtom.RGROUP);
                    a.setRgroup(label.length() > 1 && label.charAt(1) != '#' ? Integer.parseInt(label.substring(1)) : 0);
                } else if (label == null || "*".equals(label)) {
                    a = new MolAtom(MolAtom.ATTACHMENT);
                } else {
                    a = new MolAtom(MolAtom.PSEUDO);
                    a.setAliasstr(label.replaceAll("^\"+(.+?)\"+$", "$1"));
                }
                a.setImplicitHcount(0);
            } else {
                a = new MolAtom(ia.getAtomicNumber());
                if (ia.getMassNumber() != null) {
                    a.setMassno(ia.getMassNumber());
                }
            }
            a.setCharge(ia.getFormalCharge() == null ? 0 : ia.getFormalCharge());
            if (ia.getPoint3d() != null) {
                has3d = true;
                a.setXYZ(ia.getPoint3d().x, ia.getPoint3d().y, ia.getPoint3d().z);
            } else if (ia.getPoint2d() != null) {
                has2d = true;
                a.setXY(ia.getPoint2d().x, ia.getPoint2d().y);
            }
            Object map0 = ia.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            if (map0 instanceof Integer) {
                a.setAtomMap((Integer) map0);
            }
            a.setRadical(c.getConnectedSingleElectronsCount(ia));
            map.put(ia, a);
            m.add(a);
        }
        for (IBond ib : c.bonds()) {
            int t = ib.isAromatic() ? MolBond.AROMATIC : ib.getOrder() == null ? 1 : Math.max(1, ib.getOrder().numeric());
            MolBond b = new MolBond(map.get(ib.getBegin()), map.get(ib.getEnd()), t);
            if (ib.getStereo() == IBond.Stereo.UP) {
                b.setFlags(MolBond.STEREO1_UP, MolBond.STEREO1_MASK);
            } else if (ib.getStereo() == IBond.Stereo.DOWN) {
                b.setFlags(MolBond.STEREO1_DOWN, MolBond.STEREO1_MASK);
            } else if (ib.getStereo() == IBond.Stereo.UP_OR_DOWN || ib.getStereo() == IBond.Stereo.E_OR_Z) {
                b.setFlags(MolBond.STEREO1_MASK, MolBond.STEREO1_MASK);
            }
            m.add(b);
        }
        for (IAtom ia : c.atoms()) {
            if (ia.getImplicitHydrogenCount() != null && !(ia instanceof IPseudoAtom)) {
                map.get(ia).setImplicitHcount(ia.getImplicitHydrogenCount());
            }
        }
        boolean allZero = true;
        for (MolAtom a : map.values()) {
            allZero &= a.getX() == 0 && a.getY() == 0 && a.getZ() == 0;
        }
        m.setDim(allZero && c.getAtomCount() > 1 ? 0 : has3d ? 3 : has2d ? 2 : 0);
        if (c.getTitle() != null) {
            m.setName(c.getTitle());
        }
        for (Map.Entry<Object, Object> e : c.getProperties().entrySet()) {
            String key = String.valueOf(e.getKey());
            if (!key.startsWith("cdk:") && e.getValue() != null) {
                m.setProperty(key, String.valueOf(e.getValue()));
            }
        }
        sgroupsFromCdk(c, m, map);
        return m;
    }

    /** The smallest set of smallest rings, each ring as atom indexes. */
    public static int[][] sssr(MoleculeGraph g) {
        int[][] paths = Cycles.sssr(toCdk(g)).paths();
        int[][] rings = new int[paths.length][];
        for (int i = 0; i < paths.length; i++) {
            // CDK closes each path with its first atom again
            rings[i] = java.util.Arrays.copyOf(paths[i], paths[i].length - 1);
        }
        return rings;
    }

    /**
     * The CIP descriptors that CDK finds: [0] of the atoms (R, S, r, s), [1] of the bonds (E, Z,
     * M, P), by index; null where there is none.
     */
    public static String[][] cipDescriptors(MoleculeGraph g) {
        String[][] d = {new String[g.getAtomCount()], new String[g.getBondCount()]};
        try {
            IAtomContainer c = toKekuleCdk(g);
            CIPTool.label(c);
            for (int i = 0; i < d[0].length; i++) {
                d[0][i] = c.getAtom(i).getProperty(CDKConstants.CIP_DESCRIPTOR);
            }
            for (int k = 0; k < d[1].length; k++) {
                d[1][k] = c.getBond(k).getProperty(CDKConstants.CIP_DESCRIPTOR);
            }
        } catch (CDKException ex) {
            // a structure that cannot be kekulized has no descriptors
        }
        return d;
    }

    /**
     * CDK S-groups for the molecule's S-groups whose atoms are all in the container (contracted
     * groups are left out: see toKekuleCdkForFile): superatoms as abbreviations (name, crossing
     * bonds, expanded state, class), data groups (field name and value), repeating units
     * (subscript, connectivity, crossing bonds and brackets), multiple groups (count), parents.
     */
    private static void sgroupsToCdk(Molecule m, IAtomContainer c, Map<MolAtom, IAtom> map,
            Map<MolBond, IBond> bondMap) {
        Map<Sgroup, org.openscience.cdk.sgroup.Sgroup> done = new java.util.LinkedHashMap<Sgroup, org.openscience.cdk.sgroup.Sgroup>();
        for (Sgroup sg : m.getSgroupArray()) {
            org.openscience.cdk.sgroup.Sgroup cs = new org.openscience.cdk.sgroup.Sgroup();
            boolean whole = sg.getAtomCount() > 0;
            for (int i = 0; i < sg.getAtomCount(); i++) {
                whole &= map.containsKey(sg.getAtom(i));
                if (whole) {
                    cs.addAtom(map.get(sg.getAtom(i)));
                }
            }
            if (!whole) {
                continue;
            }
            for (MolBond b : sg instanceof DataSgroup ? new MolBond[0] : sg.findCrossingBonds()) {
                cs.addBond(bondMap.get(b));
            }
            if (sg instanceof SuperatomSgroup) {
                cs.setType(SgroupType.CtabAbbreviation);
                cs.setSubscript(((SuperatomSgroup) sg).getSubscript());
                cs.putValue(SgroupKey.CtabExpansion, ((SuperatomSgroup) sg).isExpanded());
                if (((SuperatomSgroup) sg).getSuperatomClass().length() > 0) {
                    cs.putValue(SgroupKey.CtabClass, ((SuperatomSgroup) sg).getSuperatomClass());
                }
            } else if (sg instanceof DataSgroup) {
                cs.setType(SgroupType.CtabData);
                cs.putValue(SgroupKey.DataFieldName, ((DataSgroup) sg).getFieldName());
                cs.putValue(SgroupKey.Data, ((DataSgroup) sg).getData());
            } else if (sg instanceof RepeatingUnitSgroup) {
                cs.setType(SgroupType.CtabStructureRepeatUnit);
                cs.setSubscript(sg.getSubscript());
                cs.putValue(SgroupKey.CtabConnectivity, RepeatingUnitSgroup.CONNECTIVITY[sg.getConnectivity()]);
                for (beldetia.struc.graphics.MBracket b : sg.getBrackets()) {
                    DPoint3 p = b.getPoint(1).getLocation(), q = b.getPoint(b.getPointCount() - 2).getLocation();
                    cs.addBracket(new SgroupBracket(p.x, p.y, q.x, q.y));
                }
            } else if (sg instanceof MultipleSgroup) {
                cs.setType(SgroupType.CtabMultipleGroup);
                cs.setSubscript(String.valueOf(((MultipleSgroup) sg).getMultiplier()));
            } else {
                cs.setType(SgroupType.CtabGeneric);
            }
            done.put(sg, cs);
        }
        for (Map.Entry<Sgroup, org.openscience.cdk.sgroup.Sgroup> e : done.entrySet()) {
            if (done.containsKey(e.getKey().getParentSgroup())) {
                e.getValue().addParent(done.get(e.getKey().getParentSgroup()));
            }
        }
        if (!done.isEmpty()) {
            c.setProperty(CDKConstants.CTAB_SGROUPS, new ArrayList<org.openscience.cdk.sgroup.Sgroup>(done.values()));
        }
    }

    /**
     * The molecule's S-groups from CDK's (the MDL readers fill them); a superatom's attachment
     * points are its crossing bonds in order, and it is contracted unless marked expanded.
     */
    private static void sgroupsFromCdk(IAtomContainer c, Molecule m, Map<IAtom, MolAtom> map) {
        List<org.openscience.cdk.sgroup.Sgroup> sgs = c.getProperty(CDKConstants.CTAB_SGROUPS);
        if (sgs == null) {
            return;
        }
        Map<org.openscience.cdk.sgroup.Sgroup, Sgroup> done = new HashMap<org.openscience.cdk.sgroup.Sgroup, Sgroup>();
        List<SuperatomSgroup> contracted = new ArrayList<SuperatomSgroup>();
        for (org.openscience.cdk.sgroup.Sgroup cs : sgs) {
            if (cs.getType() == SgroupType.ExtAttachOrdering) {
                continue; // the R-atom's ligand order (AAL), no S-group of the file
            }
            Sgroup sg;
            String sub = cs.getSubscript();
            if (cs.getType() == SgroupType.CtabAbbreviation) {
                Object cls = cs.getValue(SgroupKey.CtabClass);
                SuperatomSgroup sa = "AA".equals(cls) ? new AminoAcidSgroup(sub) : new SuperatomSgroup(sub);
                sa.setSuperatomClass(cls == null ? "" : cls.toString());
                if (!Boolean.TRUE.equals(cs.getValue(SgroupKey.CtabExpansion))) {
                    contracted.add(sa);
                }
                sg = sa;
            } else if (cs.getType() == SgroupType.CtabData) {
                Object data = cs.getValue(SgroupKey.Data);
                DataSgroup d = new DataSgroup(data == null ? "" : data.toString());
                Object name = cs.getValue(SgroupKey.DataFieldName);
                d.setFieldName(name == null ? "" : name.toString());
                sg = d;
            } else if (cs.getType() == SgroupType.CtabStructureRepeatUnit) {
                RepeatingUnitSgroup u = new RepeatingUnitSgroup();
                u.setSubscript(sub == null ? "n" : sub);
                Object con = cs.getValue(SgroupKey.CtabConnectivity);
                int k = con == null ? -1 : java.util.Arrays.asList(RepeatingUnitSgroup.CONNECTIVITY).indexOf(con.toString().toLowerCase());
                u.setConnectivity(k < 0 ? 2 : k);
                sg = u;
            } else if (cs.getType() == SgroupType.CtabMultipleGroup) {
                MultipleSgroup mu = new MultipleSgroup();
                mu.setMultiplier(sub == null || !sub.matches("[0-9]+") ? 1 : Integer.parseInt(sub));
                sg = mu;
            } else {
                sg = new Sgroup();
                if (cs.getType() == SgroupType.CtabFormulation) {
                    sg.setType(Sgroup.ST_FORMULATION);
                } else if (cs.getType() == SgroupType.CtabComponent) {
                    sg.setType(Sgroup.ST_COMPONENT);
                    Object no = cs.getValue(SgroupKey.CtabComponentNumber);
                    sg.setSubscript(no == null ? "c" : "c" + no);
                } else if (cs.getType() == SgroupType.CtabMixture) {
                    sg.setType(Sgroup.ST_MIXTURE);
                }
            }
            for (IAtom ia : c.atoms()) {
                if (cs.getAtoms().contains(ia)) {
                    sg.add(map.get(ia));
                }
            }
            m.addSgroup(sg);
            if (sg instanceof SuperatomSgroup) {
                int order = 0;
                for (IBond ib : c.bonds()) {
                    if (cs.getBonds().contains(ib)) {
                        MolAtom in = cs.getAtoms().contains(ib.getBegin()) ? map.get(ib.getBegin()) : map.get(ib.getEnd());
                        ((SuperatomSgroup) sg).addAttachmentPoint(in, ++order);
                    }
                }
            } else if (sg instanceof RepeatingUnitSgroup) {
                ((RepeatingUnitSgroup) sg).calcBrackets();
            }
            done.put(cs, sg);
        }
        for (org.openscience.cdk.sgroup.Sgroup cs : sgs) {
            for (org.openscience.cdk.sgroup.Sgroup p : cs.getParents()) {
                done.get(cs).setParentSgroup(done.get(p));
            }
        }
        for (SuperatomSgroup sa : contracted) {
            sa.contract(0);
        }
    }

    /**
     * A kekulized container for an MDL file: contracted S-groups are written with their atoms and
     * marked contracted, and contracted again in the molecule.
     */
    static IAtomContainer toKekuleCdkForFile(Molecule m) throws CDKException {
        List<Expandable> contracted = expandSgroups(m);
        try {
            IAtomContainer c = quoteAliases(toKekuleCdk(m));
            List<org.openscience.cdk.sgroup.Sgroup> sgs = c.getProperty(CDKConstants.CTAB_SGROUPS);
            for (int i = 0, j = 0; sgs != null && i < m.getSgroupCount(); i++) {
                if (!allAtomsIn(m, m.getSgroup(i))) {
                    continue; // left out by sgroupsToCdk
                }
                if (contracted.contains(m.getSgroup(i))) {
                    sgs.get(j).putValue(SgroupKey.CtabExpansion, false);
                }
                j++;
            }
            return c;
        } finally {
            for (Expandable x : contracted) {
                x.contract(0);
            }
        }
    }

    /** Whether the S-group has atoms and all of them are in the molecule, as sgroupsToCdk requires. */
    private static boolean allAtomsIn(Molecule m, Sgroup sg) {
        boolean whole = sg.getAtomCount() > 0;
        for (int i = 0; whole && i < sg.getAtomCount(); i++) {
            whole = m.indexOf(sg.getAtom(i)) >= 0;
        }
        return whole;
    }

    /**
     * Quotes each alias label of up to three characters (not the query atoms A and Q), which CDK's MDL
     * writers would take for an element symbol: quoted to more than three, it goes to an "A" line
     * (V2000) or stands quoted as the V3000 atom type; fromCdk drops the quotes, as
     * unquoteAliasLines does from the "A" lines.
     */
    static IAtomContainer quoteAliases(IAtomContainer c) {
        for (IAtom a : c.atoms()) {
            String label = a instanceof IPseudoAtom ? ((IPseudoAtom) a).getLabel() : null;
            if (label != null && label.length() <= 3 && !label.matches("\\*|R[0-9]*|A|Q")) {
                do {
                    label = '"' + label + '"';
                } while (label.length() <= 3);
                ((IPseudoAtom) a).setLabel(label);
            }
        }
        return c;
    }

    /**
     * The MDL text without the quotes that quoteAliases put around the aliases of its "A" lines, and
     * with one pair of quotes around a V3000 atom type of one character, as the format quotes a string.
     */
    static String unquoteAliasLines(String text) {
        return text.replaceAll("(?m)^(A +[0-9]+\n)\"+(.*?)\"+$", "$1$2").replaceAll("(?m)^(M  V30 [0-9]+ )\"\"(.)\"\" ", "$1\"$2\" ");
    }

    /** Expands the contracted S-groups of the molecule and gives them, to be contracted again. */
    static List<Expandable> expandSgroups(Molecule m) {
        List<Expandable> r = new ArrayList<Expandable>();
        for (Sgroup sg : m.getSgroupArray()) {
            if (sg instanceof Expandable && !((Expandable) sg).isExpanded() && ((Expandable) sg).expand(0)) {
                r.add((Expandable) sg);
            }
        }
        return r;
    }

    /** Gives aromatic bonds alternating single and double types (CDK's Kekulization). */
    public static void dearomatize(MoleculeGraph g) {
        try {
            IAtomContainer c = toKekuleCdk(g);
            for (int k = 0; k < c.getBondCount(); k++) {
                if (g.getBond(k).getType() == MolBond.AROMATIC) {
                    g.getBond(k).setType(c.getBond(k).getOrder().numeric());
                }
            }
        } catch (CDKException ex) {
            throw new IllegalArgumentException("Dearomatization failed: " + ex.getMessage(), ex);
        }
    }

    /** Sets the type of the bonds that CDK's Daylight model finds aromatic to AROMATIC. */
    public static void aromatize(MoleculeGraph g) {
        IAtomContainer c;
        try {
            c = toKekuleCdk(g);
        } catch (CDKException ex) {
            // aromatic bonds without a Kekule form (a fragment cut out of an aromatic ring): kept
            return;
        }
        try {
            DAYLIGHT.apply(c);
            for (int k = 0; k < c.getBondCount(); k++) {
                if (c.getBond(k).isAromatic()) {
                    g.getBond(k).setType(MolBond.AROMATIC);
                }
            }
        } catch (CDKException ex) {
            throw new IllegalArgumentException("Aromatization failed: " + ex.getMessage(), ex);
        }
    }
}
