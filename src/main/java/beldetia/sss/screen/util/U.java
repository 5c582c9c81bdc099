package beldetia.sss.screen.util;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Small helpers on int arrays used by the screens.
 */
public final class U {

    private U() {
    }

    public static boolean equals(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    /** The sorted union of the elements; a null array counts as empty. */
    public static int[] union(int[] a, int[] b) {
        TreeSet<Integer> s = new TreeSet<Integer>();
        for (int[] x : new int[][] {a, b}) {
            for (int i = 0; x != null && i < x.length; i++) {
                s.add(x[i]);
            }
        }
        int[] r = new int[s.size()];
        int k = 0;
        for (int i : s) {
            r[k++] = i;
        }
        return r;
    }

    /** The elements as text, e.g. "[1, 2]". */
    public static String sel(int[] a) {
        return Arrays.toString(a);
    }

    /** 0, 1, ..., n-1 */
    public static int[] gen(int n) {
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = i;
        }
        return r;
    }

    public static int[] clone(int[] a) {
        return a == null ? null : a.clone();
    }
}
