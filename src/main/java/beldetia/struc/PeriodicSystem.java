package beldetia.struc;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.config.Isotopes;

import java.io.IOException;

/**
 * Element data: symbols, masses and usual valences. Element tables come from CDK.
 */
public final class PeriodicSystem {

    private PeriodicSystem() {
    }

    /** The symbol of the atomic number; special atoms get their generic labels. */
    public static String getSymbol(int atno) {
        switch (atno) {
            case MolAtom.LIST: return "L";
            case MolAtom.RGROUP: return "R";
            case MolAtom.PSEUDO: return "Pseudo";
            case MolAtom.ATTACHMENT: return "*";
            default:
                Elements e = Elements.ofNumber(atno);
                return e == Elements.Unknown ? "?" : e.symbol();
        }
    }

    /** The atomic number of the element symbol, or 0 if it is not an element. */
    private static final java.util.Set<Integer> NON_METALS = new java.util.HashSet<Integer>(java.util.Arrays.asList(
        1, 2, 5, 6, 7, 8, 9, 10, 14, 15, 16, 17, 18, 32, 33, 34, 35, 36, 51, 52, 53, 54, 85, 86));

    /** Whether the element is a metal (metalloids such as B, Si, As and Te are not). */
    public static boolean isMetal(int atno) {
        return atno > 0 && atno <= 118 && !NON_METALS.contains(atno);
    }

    public static int findAtomicNumber(String symbol) {
        Elements e = Elements.ofString(symbol);
        return e == null || e == Elements.Unknown ? 0 : e.number();
    }

    /** Average mass of the element, or the mass of the isotope when massno is not 0. */
    public static double getMass(int atno, int massno) {
        if (atno <= 0 || atno > 118) {
            return 0;
        }
        try {
            Isotopes iso = Isotopes.getInstance();
            if (massno != 0) {
                Double m = iso.getExactMass(atno, massno);
                if (m != null) {
                    return m;
                }
            }
            return iso.getNaturalMass(atno);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The lowest usual valence of the element that is at least the given bond order sum, or its
     * highest usual valence where the bond sum exceeds that (a valence error). A charged atom
     * takes the valence of its isoelectronic neighbour (N+ like C, O- like F ...); atoms below
     * period 2 may also be hypervalent (S: 2, 4, 6). Metals get the bond sum.
     */
    public static int getValence(int atno, int charge, int bondSum) {
        if (atno == 1) {
            return charge == 0 ? 1 : 0;
        }
        int group = atno > 0 && atno <= 118 ? Elements.ofNumber(atno).group() : 0;
        int g = group - charge;
        if (group < 13 || group > 17 || g < 13 || g > 17) {
            return bondSum;
        }
        int val = 4 - Math.abs(g - 14);
        while (atno > 10 && g >= 15 && val < bondSum && val + 2 <= g - 10) {
            val += 2;
        }
        return val;
    }
}
