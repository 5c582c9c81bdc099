package beldetia.descriptors;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.MolHandler2;

/**
 * The chemical fingerprint of a reaction as searched: the stored chemical part holds the
 * reactants' half and the products' half; hashed, they are OR-ed into one half.
 */
public final class ReactionFingerprint {

    private ReactionFingerprint() {
    }

    /**
     * The chemical fingerprint of a reaction as stored (chemicalColumns ints): the reactants' and
     * agents' fingerprint in the first half, the products' in the second; a molecule is a reactant.
     */
    public static int[] getFingerprint(Molecule mol, int chemicalColumns, int numberOfOnes, int numberOfEdges) {
        int half = (chemicalColumns + 1) / 2;
        int[] fp = new int[chemicalColumns];
        RxnMolecule rxn = mol instanceof RxnMolecule ? (RxnMolecule) mol : null;
        for (int t = 0; t < (rxn == null ? 1 : 3); t++) {
            int from = t == RxnMolecule.PRODUCTS ? half : 0;
            for (int i = 0; i < (rxn == null ? 1 : rxn.getComponentCount(t)); i++) {
                int[] c = new MolHandler2(rxn == null ? mol : rxn.getComponent(t, i))
                        .generateFingerprintInInts(from == 0 ? half : chemicalColumns - half, numberOfOnes, numberOfEdges);
                for (int k = 0; k < c.length; k++) {
                    fp[from + k] |= c[k];
                }
            }
        }
        return fp;
    }

    /** The first chemicalColumns ints of fp, halves OR-ed (an odd last int stays as it is). */
    public static int[] getChemicalHashedFingerprint(int[] fp, int chemicalColumns) {
        int half = (chemicalColumns + 1) / 2;
        int[] r = new int[half];
        for (int i = 0; i < half; i++) {
            r[i] = fp[i] | (i + half < chemicalColumns ? fp[i + half] : 0);
        }
        return r;
    }
}
