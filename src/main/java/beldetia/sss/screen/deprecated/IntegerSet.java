package beldetia.sss.screen.deprecated;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of non-negative counts kept as sorted, disjoint ranges; Integer.MAX_VALUE stands for
 * "no upper bound". Sets add (every sum of an element of each), unite and intersect.
 */
public class IntegerSet implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** Lower and upper bounds of the ranges, in pairs, ascending. */
    protected List<int[]> ranges = new ArrayList<int[]>();

    protected IntegerSet() {
    }

    /** The range lo..hi. */
    protected IntegerSet(int lo, int hi) {
        ranges.add(new int[] {lo, hi});
    }

    private static int add(int a, int b) {
        long s = (long) a + b;
        return s >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) s;
    }

    /** Sorts and merges touching ranges. */
    private void normalize(List<int[]> list) {
        list.sort((x, y) -> Integer.compare(x[0], y[0]));
        List<int[]> merged = new ArrayList<int[]>();
        for (int[] r : list) {
            int[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            if (last != null && r[0] <= add(last[1], 1)) {
                last[1] = Math.max(last[1], r[1]);
            } else {
                merged.add(new int[] {r[0], r[1]});
            }
        }
        ranges = merged;
    }

    /** This set becomes the set of sums a + b (a here, b in other). */
    public void sumWith(IntegerSet other) {
        List<int[]> sums = new ArrayList<int[]>();
        for (int[] a : ranges) {
            for (int[] b : other.ranges) {
                sums.add(new int[] {add(a[0], b[0]), add(a[1], b[1])});
            }
        }
        normalize(sums);
    }

    /** Adds n to every element. */
    public void sumWith(int n) {
        sumWith(new IntegerSet(n, n));
    }

    /** This set becomes the union with the other. */
    public void unionWith(IntegerSet other) {
        List<int[]> all = new ArrayList<int[]>(ranges);
        all.addAll(other.ranges);
        normalize(all);
    }

    /** Whether the sets share an element. */
    public boolean hasIntersection(IntegerSet other) {
        for (int[] a : ranges) {
            for (int[] b : other.ranges) {
                if (a[0] <= b[1] && b[0] <= a[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the other set has an element greater than or equal to an element of this one. */
    public boolean otherHasGreaterOrEqualElement(IntegerSet other) {
        return !ranges.isEmpty() && !other.ranges.isEmpty()
            && other.ranges.get(other.ranges.size() - 1)[1] >= ranges.get(0)[0];
    }

    public boolean isZeroElementOnly() {
        return ranges.size() == 1 && ranges.get(0)[0] == 0 && ranges.get(0)[1] == 0;
    }

    @Override
    public IntegerSet clone() {
        IntegerSet c = new IntegerSet();
        for (int[] r : ranges) {
            c.ranges.add(r.clone());
        }
        return c;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (int[] r : ranges) {
            b.append(b.length() > 1 ? "," : "").append(r[0]);
            if (r[1] != r[0]) {
                b.append("-").append(r[1] == Integer.MAX_VALUE ? "" : String.valueOf(r[1]));
            }
        }
        return b.append("}").toString();
    }
}
