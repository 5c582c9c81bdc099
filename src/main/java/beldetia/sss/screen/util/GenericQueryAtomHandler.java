package beldetia.sss.screen.util;

import beldetia.struc.PeriodicSystem;

/**
 * The generic query atoms by symbol: A any atom but H, Q any atom but C and H, X halogen, M
 * metal; AH, QH, XH and MH also stand for H.
 */
public final class GenericQueryAtomHandler {

    private GenericQueryAtomHandler() {
    }

    /** The generic query atom of the symbol, or null. */
    public static GenericQueryAtom fromSymbol(String symbol) {
        if (symbol == null) {
            return null;
        }
        final boolean h = symbol.length() == 2 && symbol.charAt(1) == 'H';
        String base = h ? symbol.substring(0, 1) : symbol;
        final char kind;
        if (base.equals("A") || base.equals("Q") || base.equals("X") || base.equals("M")) {
            kind = base.charAt(0);
        } else {
            return null;
        }
        return new GenericQueryAtom() {
            @Override
            public boolean isRepresentedAtomType(int atno) {
                if (atno == 1) {
                    return h;
                }
                switch (kind) {
                    case 'A': return atno > 1;
                    case 'Q': return atno > 1 && atno != 6;
                    case 'X': return atno == 9 || atno == 17 || atno == 35 || atno == 53 || atno == 85;
                    default: return PeriodicSystem.isMetal(atno);
                }
            }
        };
    }
}
