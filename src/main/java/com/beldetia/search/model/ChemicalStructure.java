package com.beldetia.search.model;

import beldetia.struc.interfaces.chemicalgraph.Graph;

/**
 * A chemical structure as the matchers see it: a graph of atoms and bonds by index.
 */
public interface ChemicalStructure extends Graph {
}
