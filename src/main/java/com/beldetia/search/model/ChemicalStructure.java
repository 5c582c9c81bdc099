package com.beldetia.search.model;

import beldetia.struc.Molecule;
import beldetia.struc.interfaces.chemicalgraph.Graph;

/**
 * A chemical structure as the search and persistence layers hand it on: a graph of atoms and bonds by index.
 */
public interface ChemicalStructure extends Graph {

    /** The structure as a molecule. */
    Molecule asMolecule();
}
