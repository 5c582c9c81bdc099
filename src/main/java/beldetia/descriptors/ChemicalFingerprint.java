package beldetia.descriptors;

import beldetia.struc.Molecule;
import beldetia.util.MolHandler2;

/**
 * The path fingerprint of a molecule (the one {@link MolHandler2} makes), with the Tanimoto
 * similarity and the subset test.
 */
public class ChemicalFingerprint {

    private final CFParameters params;
    private int[] bits;

    public ChemicalFingerprint(CFParameters params) {
        this.params = params;
        bits = new int[params.getLength() / 32];
    }

    /** Makes the fingerprint of the molecule (as it is: no aromatization here). */
    public void generate(Molecule mol) throws MDGeneratorException {
        try {
            bits = new MolHandler2(mol).generateFingerprintInInts(params.getLength() / 32,
                    params.getBitCount(), params.getBondCount());
        } catch (RuntimeException ex) {
            throw new MDGeneratorException("Cannot generate the fingerprint: " + ex, ex);
        }
    }

    /** Common bits over all bits set in either; 1 for two empty fingerprints. */
    public float getTanimoto(ChemicalFingerprint other) {
        int both = 0, either = 0;
        for (int i = 0; i < bits.length; i++) {
            both += Integer.bitCount(bits[i] & other.bits[i]);
            either += Integer.bitCount(bits[i] | other.bits[i]);
        }
        return either == 0 ? 1f : both / (float) either;
    }

    /** Whether every bit set here is set in the other fingerprint. */
    public boolean isSubSetOf(ChemicalFingerprint other) {
        for (int i = 0; i < bits.length; i++) {
            if ((bits[i] & ~other.bits[i]) != 0) {
                return false;
            }
        }
        return true;
    }
}
