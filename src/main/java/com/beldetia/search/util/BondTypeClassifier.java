package com.beldetia.search.util;

import beldetia.struc.MolBond;

/**
 * Sorts bonds into kinds for the search.
 */
public final class BondTypeClassifier {

    private BondTypeClassifier() {
    }

    /** A chemical bond: single, double, triple or aromatic. */
    public static boolean isChemicalBond(MolBond bond) {
        return bond.getType() >= MolBond.SINGLE && bond.getType() <= MolBond.AROMATIC;
    }
}
