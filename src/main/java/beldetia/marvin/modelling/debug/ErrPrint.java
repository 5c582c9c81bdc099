package beldetia.marvin.modelling.debug;

/**
 * Prints vectors of the modelling tools to standard error: the title, then the components
 * separated by tabs.
 */
public final class ErrPrint {

    private ErrPrint() {
    }

    public static void errPrint(String title, double[] v) {
        StringBuilder sb = new StringBuilder(title);
        for (double d : v) {
            sb.append('\t').append(d);
        }
        System.err.println(sb);
    }

    public static void errPrint(String title, int[] v) {
        StringBuilder sb = new StringBuilder(title);
        for (int i : v) {
            sb.append('\t').append(i);
        }
        System.err.println(sb);
    }
}
