package beldetia.descriptors;

/**
 * The chemical fingerprint of a reaction as searched: the stored chemical part holds the
 * reactants' half and the products' half; hashed, they are OR-ed into one half.
 */
public final class ReactionFingerprint {

    private ReactionFingerprint() {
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
