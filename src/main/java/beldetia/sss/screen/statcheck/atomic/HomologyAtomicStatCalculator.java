package beldetia.sss.screen.statcheck.atomic;

import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;

/**
 * The element counts a homology group may hold: metal groups and the any-atom group one atom of
 * any element they allow; carbon groups any number of carbons; hetero groups also N, O and S
 * (halo- and hydroxyalkyl their halogens or oxygen); any other group any number of any element.
 */
public final class HomologyAtomicStatCalculator {

    private static final int MANY = Integer.MAX_VALUE;

    private HomologyAtomicStatCalculator() {
    }

    public static AtomicStatComponentStorage calculateStatistics(MolAtom hgAtom) {
        AtomicStatComponentStorage s = new AtomicStatComponentStorage();
        String a = hgAtom.getAliasstr();
        if (HomologyConstants.isMetallicHomology(a)) {
            for (int atno = 2; atno <= 118; atno++) {
                if (PeriodicSystem.isMetal(atno)) {
                    s.setMax(atno, 1);
                }
            }
        } else if (HomologyConstants.isAnyAtom(a)) {
            for (int atno = 2; atno <= 118; atno++) {
                s.setMax(atno, 1);
            }
        } else if (HomologyConstants.isAlkyl(a) || HomologyConstants.isAryl(a) || HomologyConstants.isCycloAlkyl(a)
                || HomologyConstants.isAlkenyl(a) || HomologyConstants.isAlkynyl(a) || HomologyConstants.isCarbonTree(a)) {
            s.setMax(6, MANY);
        } else if (HomologyConstants.isHeteroSubstitutedAlkyl(a) || HomologyConstants.isHeteroAryl(a)
                || HomologyConstants.isAliphaticHeteroCyclyl(a)) {
            for (int atno : new int[] {6, 7, 8, 16}) {
                s.setMax(atno, MANY);
            }
        } else {
            for (int atno = 2; atno <= 118; atno++) {
                s.setMax(atno, MANY);
            }
        }
        return s;
    }
}
