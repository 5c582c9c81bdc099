package beldetia.descriptors;

import beldetia.reaction.Standardizer;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.util.MolHandler2;

/**
 * Generates a molecular descriptor by name; "CF", the chemical (path) fingerprint of MolHandler2,
 * is the one here. Parameters: Length (bits), BondCount (path length), BitCount (bits per path).
 */
public class DescriptorGenerator {

    private int length = 512;
    private int bondCount = 5;
    private int bitCount = 2;
    private Standardizer standardizer;
    private int[] fingerprint;

    /** @throws IllegalArgumentException for a descriptor other than "CF" */
    public DescriptorGenerator(String name) {
        if (!"CF".equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("Unknown descriptor: " + name);
        }
    }

    public void setParameter(String name, String value) {
        int v = Integer.parseInt(value.trim());
        if ("Length".equalsIgnoreCase(name)) {
            length = v;
        } else if ("BondCount".equalsIgnoreCase(name)) {
            bondCount = v;
        } else if ("BitCount".equalsIgnoreCase(name)) {
            bitCount = v;
        } else {
            throw new IllegalArgumentException("Unknown parameter: " + name);
        }
    }

    /** The molecules are standardized (on a copy) before the fingerprint is taken; null for none. */
    public void setStandardizer(Standardizer standardizer) {
        this.standardizer = standardizer;
    }

    public void generate(Molecule mol) throws MDGeneratorException {
        Molecule m = mol.cloneMolecule();
        if (standardizer != null) {
            try {
                standardizer.standardize(m);
            } catch (SearchException ex) {
                throw new MDGeneratorException("Standardization failed: " + ex.getMessage(), ex);
            }
        }
        fingerprint = new MolHandler2(m).generateFingerprintInInts(length / 32, bitCount, bondCount);
    }

    /** The fingerprint of the last generated molecule. */
    public int[] getAsIntArray() {
        return fingerprint;
    }
}
