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
}
