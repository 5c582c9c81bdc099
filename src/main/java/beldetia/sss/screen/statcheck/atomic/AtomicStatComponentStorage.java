package beldetia.sss.screen.statcheck.atomic;

/**
 * The most atoms of each element that a group may hold; Integer.MAX_VALUE for no bound.
 */
public class AtomicStatComponentStorage {

    private final int[] max = new int[119];

    public int getMax(int atno) {
        return atno > 0 && atno < max.length ? max[atno] : 0;
    }

    public void setMax(int atno, int count) {
        max[atno] = count;
    }
}
