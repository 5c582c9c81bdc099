package com.beldetia.search.model;

import beldetia.struc.Molecule;

/**
 * A chemical structure as the search and persistence layers hand it on.
 */
public interface ChemicalStructure {

    /** The structure as a molecule. */
    Molecule asMolecule();
}
