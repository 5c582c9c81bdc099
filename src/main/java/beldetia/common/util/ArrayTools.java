package beldetia.common.util;

/**
 * Array helpers.
 */
public final class ArrayTools {

    private ArrayTools() {
    }

    public static boolean contains(int[] a, int v) {
        for (int x : a) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    /** The index of the first v in a[from..to), or -1. */
    public static int indexOf(int[] a, int v, int from, int to) {
        for (int i = from; i < to; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }

    /** A copy of the array with the new length (padded with zeros). */
    public static int[] extendArray(int[] a, int newLength) {
        return java.util.Arrays.copyOf(a, newLength);
    }

    /** A copy of the array with the new length (padded with zeros). */
    public static short[] extendArray(short[] a, int newLength) {
        return java.util.Arrays.copyOf(a, newLength);
    }
}
