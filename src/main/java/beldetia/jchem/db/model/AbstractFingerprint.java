/*
 * Bases equality, hashing and text on the int sequence from toIntArray, so a block view and a
 * copied fingerprint with the same ints are equal. Each call copies all the ints, and a
 * Fingerprint that does not extend this class is never equal to one that does.
 */
package beldetia.jchem.db.model;

/**
 * Equality and text of fingerprints by their ints.
 */
public abstract class AbstractFingerprint implements Fingerprint {

    public int[] toIntArray() {
        int[] a = new int[size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = get(i);
        }
        return a;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractFingerprint
                && java.util.Arrays.equals(toIntArray(), ((AbstractFingerprint) o).toIntArray());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(toIntArray());
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(toIntArray());
    }
}
