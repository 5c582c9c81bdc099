package beldetia.sss.search;

/**
 * One place of higher order stereo in a molecule: an allene centre, a hindered (axial) biaryl
 * bond or a syn/anti double bond to nitrogen, by atom indexes.
 */
public class HigherOrderStereoRecord {

    /** kinds of higher order stereo */
    public enum Type {
        ALLENE(0), AXIAL(1), SYN_ANTI(2);

        private final int index;

        Type(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    private final Type type;
    private final int[] atoms;

    public HigherOrderStereoRecord(Type type, int... atoms) {
        this.type = type;
        this.atoms = atoms;
    }

    public Type getType() {
        return type;
    }

    /** The atoms: the allene's ends and centre, the axis bond's ends, or the double bond's ends. */
    public int[] getAtoms() {
        return atoms.clone();
    }
}
