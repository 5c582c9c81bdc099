package beldetia.calculations.clean;

import beldetia.formats.CdkConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.layout.StructureDiagramGenerator;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import beldetia.marvin.util.ProgressObserver;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Computes coordinates (clean). 2D coordinates come from CDK's structure diagram generator; an
 * R-group molecule is cleaned part by part.
 */
public final class Cleaner {

    private Cleaner() {
    }

    /**
     * Computes 2D coordinates for the molecule.
     *
     * @param dim  the dimension; only 2 is supported
     * @param opts clean options; none is defined, so they are not read
     */
    public static void clean(MoleculeGraph mol, int dim, String opts) {
        if (dim == 3 && !(mol instanceof RgMolecule)) {
            clean3D(mol);
            return;
        }
        if (dim != 2) {
            throw new IllegalArgumentException("Only 2D and 3D clean are supported, not " + dim + "D");
        }
        if (mol instanceof RgMolecule) {
            // The R-group definitions stand right of the root, a row each from the top down, with
            // room on the left of each row for its "Rn =" label.
            RgMolecule rg = (RgMolecule) mol;
            clean(rg.getRoot(), dim, opts);
            double[] root = bounds(rg.getRoot());
            double left = root[2] + 2 * GAP;
            double top = root[3];
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                double x = left;
                double bottom = top;
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    Molecule member = rg.getRgroupMember(i, j);
                    clean(member, dim, opts);
                    double[] b = bounds(member);
                    // room on the left for the bond the painter draws at an attachment point
                    double room = hasAttach(member) ? 2 * GAP : 0;
                    shift(member, x + room - b[0], top - b[3]);
                    x += room + b[2] - b[0] + GAP;
                    bottom = Math.min(bottom, top - (b[3] - b[1]));
                }
                top = bottom - GAP;
            }
            return;
        }
        if (mol instanceof RxnMolecule) {
            // The components stand in a row, reactants and then products, with room for a plus
            // sign between them and for the arrow between the two sides; agents above the arrow.
            RxnMolecule rxn = (RxnMolecule) mol;
            double x = 0;
            int[] row = {RxnMolecule.REACTANTS, RxnMolecule.PRODUCTS};
            for (int t : row) {
                for (int i = 0; i < rxn.getComponentCount(t); i++) {
                    Molecule c = rxn.getComponent(t, i);
                    clean(c, dim, opts);
                    double[] b = bounds(c);
                    shift(c, x - b[0], -(b[1] + b[3]) / 2);
                    x += b[2] - b[0] + 2 * GAP;
                }
                x += t == RxnMolecule.REACTANTS ? GAP : 0;
            }
            double[] r = bounds(rxn.getReactantCount() > 0 ? rxn.getReactant(rxn.getReactantCount() - 1) : rxn);
            double ax = rxn.getReactantCount() > 0 ? r[2] + 1.5 * GAP : 0;
            for (int i = 0; i < rxn.getAgentCount(); i++) {
                Molecule c = rxn.getAgent(i);
                clean(c, dim, opts);
                double[] b = bounds(c);
                shift(c, ax - (b[0] + b[2]) / 2, GAP / 2 - b[1]);
            }
            rxn.setDim(2);
            rxn.placeArrow();
            return;
        }
        if (mol instanceof Molecule && SequenceClean.isSequence((Molecule) mol)) {
            // a chain of contracted amino acids is laid out as a sequence
            SequenceClean.clean((Molecule) mol);
            mol.setDim(2);
            return;
        }
        if (mol.getAtomCount() == 0) {
            mol.setDim(2);
            return;
        }
        try {
            IAtomContainer c = CdkConverter.toCdk(mol);
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            sdg.generateCoordinates(c);
            for (int i = 0; i < mol.getAtomCount(); i++) {
                Point2d p = c.getAtom(i).getPoint2d();
                MolAtom a = mol.getAtom(i);
                a.setXY(p.x, p.y);
            }
            CdkConverter.copyWedges(c, mol);
            mol.setDim(2);
        } catch (CDKException ex) {
            throw new IllegalArgumentException("Clean failed: " + ex.getMessage(), ex);
        }
    }

    private static boolean hasAttach(MoleculeGraph g) {
        for (int i = 0; i < g.getAtomCount(); i++) {
            if (g.getAtom(i).getAttach() != 0) {
                return true;
            }
        }
        return false;
    }

    /** Space between the parts of an R-group molecule, in bond lengths of the layout (1.5). */
    private static final double GAP = 1.5;

    /** minX, minY, maxX, maxY of the atoms; all 0 for a graph without atoms. */
    private static double[] bounds(MoleculeGraph g) {
        double[] b = {0, 0, 0, 0};
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            b[0] = i == 0 ? a.getX() : Math.min(b[0], a.getX());
            b[1] = i == 0 ? a.getY() : Math.min(b[1], a.getY());
            b[2] = i == 0 ? a.getX() : Math.max(b[2], a.getX());
            b[3] = i == 0 ? a.getY() : Math.max(b[3], a.getY());
        }
        return b;
    }

    private static void shift(MoleculeGraph g, double dx, double dy) {
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            a.setXY(a.getX() + dx, a.getY() + dy);
        }
    }

    public static void clean(MoleculeGraph mol, int dim) {
        clean(mol, dim, null);
    }

    /** Cleans as {@link #clean(MoleculeGraph, int, String)}, telling the observer (may be null) the progress. */
    public static void clean(MoleculeGraph mol, int dim, String opts, final ProgressObserver pm) {
        if (pm == null) {
            clean(mol, dim, opts);
            return;
        }
        pm.initProgressMonitor("Cleaning...", 0, 1);
        // the layout has no steps of its own: while it runs, the observer hears that it goes on
        // a tick still running when the clean ends must not follow the end (it would open the dialog again)
        final boolean[] ended = {false};
        java.util.Timer ticks = new java.util.Timer(true);
        ticks.schedule(new java.util.TimerTask() {
            public void run() {
                synchronized (ended) {
                    if (!ended[0]) {
                        pm.setProgressValue(0);
                    }
                }
            }
        }, 200, 200);
        try {
            clean(mol, dim, opts);
        } finally {
            ticks.cancel();
            synchronized (ended) {
                ended[0] = true;
                pm.setProgressValue(1);
            }
        }
    }

    /** 3D coordinates from CDK's model builder (force field mm2 templates and rules). */
    private static void clean3D(MoleculeGraph mol) {
        if (mol.getAtomCount() == 0) {
            mol.setDim(3);
            return;
        }
        try {
            IAtomContainer c = CdkConverter.toCdk(mol);
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(c);
            ModelBuilder3D mb = ModelBuilder3D.getInstance(SilentChemObjectBuilder.getInstance());
            // the builder lays out one connected fragment; fragments stand side by side along x
            double x = 0;
            for (IAtomContainer f : ConnectivityChecker.partitionIntoMolecules(c)) {
                mb.generate3DCoordinates(f, false);
                double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
                for (IAtom a : f.atoms()) {
                    min = Math.min(min, a.getPoint3d().x);
                    max = Math.max(max, a.getPoint3d().x);
                }
                for (IAtom a : f.atoms()) {
                    a.getPoint3d().x += x - min;
                }
                x += max - min + 2 * GAP;
            }
            for (int i = 0; i < mol.getAtomCount(); i++) {
                Point3d p = c.getAtom(i).getPoint3d();
                mol.getAtom(i).setXYZ(p.x, p.y, p.z);
            }
            mol.setDim(3);
        } catch (Exception ex) {
            throw new IllegalArgumentException("3D clean failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * 2D clean of the atoms that are not fixed; the fixed atoms (indexes) keep their places and
     * the wedges are set again from the stereo.
     *
     * @return false if nothing is fixed or the layout fails
     */
    public static boolean partialCleanWithStereo(MoleculeGraph mol, int dim, int[] fixed, String opts) {
        if (dim != 2 || fixed.length == 0 || mol.getAtomCount() == 0) {
            return false;
        }
        Map<Integer, Point2d> places = new HashMap<Integer, Point2d>();
        for (int i : fixed) {
            places.put(i, new Point2d(mol.getAtom(i).getX(), mol.getAtom(i).getY()));
        }
        return layoutWithFixed(mol, places);
    }

    /**
     * 2D clean that keeps the layout of the templates: the atoms matched by a template take the
     * template's coordinates (moved onto the matched atoms' centre), the rest is laid out.
     *
     * @return whether a template matched
     */
    public static boolean partialClean(MoleculeGraph mol, Molecule[] templates, String opts) {
        try {
            IAtomContainer c = CdkConverter.toCdk(mol);
            for (Molecule t : templates) {
                IAtomContainer tc = CdkConverter.toCdk(t);
                int[] match = Pattern.findSubstructure(tc).match(c);
                if (match.length == 0) {
                    continue;
                }
                double cx = 0, cy = 0, tx = 0, ty = 0;
                for (int i = 0; i < match.length; i++) {
                    cx += mol.getAtom(match[i]).getX() / match.length;
                    cy += mol.getAtom(match[i]).getY() / match.length;
                    tx += t.getAtom(i).getX() / match.length;
                    ty += t.getAtom(i).getY() / match.length;
                }
                Map<Integer, Point2d> places = new HashMap<Integer, Point2d>();
                for (int i = 0; i < match.length; i++) {
                    places.put(match[i], new Point2d(t.getAtom(i).getX() - tx + cx, t.getAtom(i).getY() - ty + cy));
                }
                return layoutWithFixed(mol, places);
            }
        } catch (RuntimeException ex) {
            return false;
        }
        return false;
    }

    private static boolean layoutWithFixed(MoleculeGraph mol, Map<Integer, Point2d> places) {
        // CDK grows the rest from a fixed atom through a fixed neighbour; where it meets a fixed atom
        // without one first, or lays an atom out onto one, the second try keeps the first neighbour of
        // each such atom in place too
        return layoutWithFixed(mol, places, false) || layoutWithFixed(mol, places, true);
    }

    private static boolean layoutWithFixed(MoleculeGraph mol, Map<Integer, Point2d> places, boolean lone) {
        try {
            IAtomContainer c = CdkConverter.toCdk(mol);
            Set<IAtom> afix = new HashSet<IAtom>();
            for (Map.Entry<Integer, Point2d> e : places.entrySet()) {
                IAtom a = c.getAtom(e.getKey());
                a.setPoint2d(new Point2d(e.getValue()));
                afix.add(a);
            }
            int given = afix.size();
            for (IAtom a : new java.util.ArrayList<IAtom>(afix)) {
                if (lone && c.getConnectedBondsCount(a) > 0 && java.util.Collections.disjoint(c.getConnectedAtomsList(a), afix)) {
                    afix.add(c.getConnectedAtomsList(a).get(0));
                }
            }
            if (lone && afix.size() == given) {
                // no such atom: the first try's layout again
                return false;
            }
            Set<IBond> bfix = new HashSet<IBond>();
            for (IBond b : c.bonds()) {
                if (afix.contains(b.getBegin()) && afix.contains(b.getEnd())) {
                    bfix.add(b);
                }
            }
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            sdg.setMolecule(c, false, afix, bfix);
            sdg.generateCoordinates();
            for (Map.Entry<Integer, Point2d> e : places.entrySet()) {
                // CDK keeps only the fixed atoms that it grows from: one laid out elsewhere is no aligned layout
                if (c.getAtom(e.getKey()).getPoint2d().distance(e.getValue()) > 0.01) {
                    return false;
                }
            }
            for (IAtom a : c.atoms()) {
                for (IAtom b : c.atoms()) {
                    // CDK does not see a fixed atom that it did not grow from: a laid out atom may come onto it
                    if (a != b && !afix.contains(a) && a.getPoint2d().distance(b.getPoint2d()) < 0.1) {
                        return false;
                    }
                }
            }
            for (int i = 0; i < mol.getAtomCount(); i++) {
                Point2d p = c.getAtom(i).getPoint2d();
                mol.getAtom(i).setXY(p.x, p.y);
            }
            CdkConverter.copyWedges(c, mol);
            mol.setDim(2);
            return true;
        } catch (CDKException | RuntimeException ex) {
            return false;
        }
    }

    /** 2D clean of the atoms that are not fixed (indexes); the fixed atoms keep their places. */
    public static boolean partialClean(MoleculeGraph mol, int dim, int[] fixed, String opts) {
        return partialCleanWithStereo(mol, dim, fixed, opts);
    }
}
