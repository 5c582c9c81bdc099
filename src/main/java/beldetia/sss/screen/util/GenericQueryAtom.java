package beldetia.sss.screen.util;

/**
 * A generic query atom (A, Q, X, M and their H forms) and the atomic numbers it stands for.
 */
public interface GenericQueryAtom {

    boolean isRepresentedAtomType(int atno);
}
