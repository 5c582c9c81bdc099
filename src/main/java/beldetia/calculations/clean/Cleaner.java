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
        if (dim != 2) {
            throw new IllegalArgumentException("Only 2D clean is supported, not " + dim + "D");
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
}
