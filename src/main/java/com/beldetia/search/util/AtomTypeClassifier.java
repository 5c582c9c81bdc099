package com.beldetia.search.util;

import beldetia.struc.MolAtom;

/**
 * Sorts atoms into kinds for the search.
 */
public final class AtomTypeClassifier {

    private AtomTypeClassifier() {
    }

    /** A chemical atom: an element of the periodic table without query properties. */
    public static boolean isChemicalAtom(MolAtom atom) {
        return atom.getAtno() >= 1 && atom.getAtno() <= 118 && !atom.isQuery();
    }
}
