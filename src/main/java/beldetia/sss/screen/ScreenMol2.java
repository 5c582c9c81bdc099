package beldetia.sss.screen;

import beldetia.struc.CNode;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 * The chemical (path) fingerprint of a molecule: each path of up to the given number of bonds
 * is hashed from its atoms (element, charge) and bonds (type), and sets the given number of
 * bits of the fingerprint.
 */
public class ScreenMol2 extends ScreenGraph {

    public ScreenMol2(Molecule mol, int numberOfBytes, boolean ignoreH) {
        super(mol, numberOfBytes);
        this.ignoreH = ignoreH;
    }

    /**
     * @param numberOfBytes fingerprint length in bytes
     * @param numberOfEdges the longest path, in bonds
     * @param numberOfOnes  bits set for each path
     * @param reserved      callers pass -1; it selects nothing
     * @param ignoreH       whether explicit H atoms are left out of the paths
     */
    public static byte[] fingerprint(Molecule mol, int numberOfBytes, int numberOfEdges, int numberOfOnes,
                                     int reserved, boolean ignoreH) {
        return new ScreenMol2(mol, numberOfBytes, ignoreH).getFingerprint(numberOfEdges, numberOfOnes);
    }

    /** The code of the last atom and of the bond that led to it. */
    private static long step(ArrayList b, ArrayList n) {
        MolAtom a = (MolAtom) n.get(n.size() - 1);
        int bond = b.isEmpty() ? 0 : ((MolBond) b.get(b.size() - 1)).getType();
        return (a.getAtno() * 16L + (a.getCharge() & 15)) * 8 + bond;
    }

    @Override
    long calcSumm1(ArrayList b, ArrayList n, long sum1) {
        return sum1 * 1000003L + step(b, n);
    }

    @Override
    long calcSumm2(ArrayList b, ArrayList n, long sum2) {
        return (sum2 ^ step(b, n)) * 0x9E3779B97F4A7C15L + 0x632BE59BD9B4E019L;
    }

    /** Sets bitnumber bits chosen by double hashing of the two path sums. */
    @Override
    void fingerprint(int bitnumber, long sum1, long sum2) {
        int nbits = fingerprint.length * 8;
        if (nbits == 0) {
            return;
        }
        long h2 = sum2 | 1;
        for (int k = 0; k < bitnumber; k++) {
            long h = (sum1 * 0xC2B2AE3D27D4EB4FL) ^ (k * h2);
            int bit = (int) Math.floorMod(h ^ (h >>> 29), (long) nbits);
            fingerprint[bit >> 3] |= (byte) (1 << (bit & 7));
        }
    }

    /**
     * A path stops at a query atom (a list, SMARTS, any or R atom) or a query bond: a matching
     * target need not have the bits of such a path.
     */
    @Override
    boolean checkAny(CNode nod, ArrayList edg) {
        MolAtom a = (MolAtom) nod;
        return !a.isQuery() && a.getAtno() >= 1 && a.getAtno() <= 118
                && (edg.isEmpty() || !((MolBond) edg.get(edg.size() - 1)).isQuery());
    }

    @Override
    boolean notH(CNode nod, boolean ignore) {
        return !(ignore && ((MolAtom) nod).getAtno() == 1);
    }
}
