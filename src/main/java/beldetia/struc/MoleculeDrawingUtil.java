package beldetia.struc;

/**
 * Shape tests of the pieces the editor draws with.
 */
public class MoleculeDrawingUtil {

    private MoleculeDrawingUtil() {
    }

    /** Whether the piece is one atom. */
    public static boolean isAtom(MoleculeGraph g) {
        return g.isAtom();
    }

    /** Whether the piece is one bond with its two atoms. */
    public static boolean isBond(MoleculeGraph g) {
        return g.isBond();
    }
}
