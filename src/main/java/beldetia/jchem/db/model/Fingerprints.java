package beldetia.jchem.db.model;

/**
 * Makes fingerprints.
 */
public final class Fingerprints {

    private Fingerprints() {
    }

    /** A fingerprint holding a copy of the ints (null for null). */
    public static Fingerprint fromIntArray(int[] ints) {
        if (ints == null) {
            return null;
        }
        final int[] copy = ints.clone();
        return new AbstractFingerprint() {
            public int size() {
                return copy.length;
            }

            public int get(int index) {
                return copy[index];
            }
        };
    }
}
