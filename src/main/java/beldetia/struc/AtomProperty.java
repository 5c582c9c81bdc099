package beldetia.struc;

/**
 * Enumerated atom and bond properties with their integer codes.
 */
public class AtomProperty {

    /** The radical state of an atom, by the number of its unpaired electrons. */
    public enum Radical {
        NO_RADICAL(0), MONOVALENT(1), DIVALENT(2), TRIVALENT(3);

        private final int value;

        Radical(int value) {
            this.value = value;
        }

        public int getIntValue() {
            return value;
        }

        public static Radical valueOf(int v) {
            for (Radical r : values()) {
                if (r.value == v) {
                    return r;
                }
            }
            return NO_RADICAL;
        }
    }

    /** The E/Z configuration of a double bond. */
    public enum EZ {
        NONE(0), E(64), Z(128);

        private final int value;

        EZ(int value) {
            this.value = value;
        }

        public int getIntValue() {
            return value;
        }
    }
}
