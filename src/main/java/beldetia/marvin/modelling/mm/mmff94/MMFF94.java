package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * A plain stand-in for the MMFF94 force field, which is not part of this code and which no
 * served package computes: its energy is a harmonic bond stretch alone,
 * E = sum of K (r - r0)^2 kcal/mol over the bonds, r0 the sum of the atoms' covalent radii
 * (shortened for double, triple and aromatic bonds), K = 300 kcal/mol/A^2. Angles, torsions,
 * van der Waals and electrostatic terms are not computed.
 */
public class MMFF94 implements GradientOptimization.Function {

    private static final double K = 300;

    private Molecule mol;
    private double[] coords;

    /** Sets up the energy of the molecule at its present coordinates. */
    public void init(Molecule mol) {
        this.mol = mol;
        coords = new double[3 * mol.getAtomCount()];
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            coords[3 * i] = a.getX();
            coords[3 * i + 1] = a.getY();
            coords[3 * i + 2] = a.getZ();
        }
    }

    /** The energy at the coordinates last used (kcal/mol). */
    public double getEnergy() {
        return getValue(coords, new double[coords.length]);
    }

    /** A copy of the molecule at the coordinates last used. */
    public Molecule getMoleculeWithLastUsedCoordinates() {
        Molecule m = mol.cloneMolecule();
        for (int i = 0; i < m.getAtomCount(); i++) {
            m.getAtom(i).setXYZ(coords[3 * i], coords[3 * i + 1], coords[3 * i + 2]);
        }
        return m;
    }

    public double[] getCoordinates() {
        return coords.clone();
    }

    /** The energy at x (3 coordinates an atom), its gradient into g; x becomes the last used. */
    public double getValue(double[] x, double[] g) {
        coords = x.clone();
        java.util.Arrays.fill(g, 0);
        double e = 0;
        for (int k = 0; k < mol.getBondCount(); k++) {
            MolBond b = mol.getBond(k);
            int i = 3 * mol.indexOf(b.getAtom1()), j = 3 * mol.indexOf(b.getAtom2());
            double dx = x[i] - x[j], dy = x[i + 1] - x[j + 1], dz = x[i + 2] - x[j + 2];
            double r = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double d = r - r0(b);
            e += K * d * d;
            double c = r > 0 ? 2 * K * d / r : 0;
            g[i] += c * dx;
            g[i + 1] += c * dy;
            g[i + 2] += c * dz;
            g[j] -= c * dx;
            g[j + 1] -= c * dy;
            g[j + 2] -= c * dz;
        }
        return e;
    }

    private static double r0(MolBond b) {
        double r = radius(b.getAtom1().getAtno()) + radius(b.getAtom2().getAtno());
        switch (b.getType()) {
            case 2: return r - 0.20;
            case 3: return r - 0.34;
            case 4: return r - 0.12;
            default: return r;
        }
    }

    /** Single-bond covalent radii (A). */
    private static double radius(int atno) {
        switch (atno) {
            case 1: return 0.32;
            case 6: return 0.75;
            case 7: return 0.71;
            case 8: return 0.63;
            case 9: return 0.64;
            case 15: return 1.11;
            case 16: return 1.03;
            case 17: return 0.99;
            case 35: return 1.14;
            case 53: return 1.33;
            default: return 0.80;
        }
    }
}
