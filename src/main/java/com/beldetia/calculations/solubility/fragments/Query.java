package com.beldetia.calculations.solubility.fragments;

import beldetia.struc.Molecule;

/**
 * Represents a query ID and associated Molecule.
 */
public interface Query {
    
    /**
     * Identifier of the fragment; a LogSFragment uses its pattern-table index.
     */
    public int id();
    
    /**
     * Query structure that is matched against the target.
     */
    public Molecule query();
    
}
