package com.beldetia.calculations.solubility;

import beldetia.struc.Molecule;

/**
 * A solubility (logS) with the molecule it was calculated for.
 */
public interface SolubilityResult {

    /** The logS value. */
    double getSolubility();

    /** The molecule as calculated (S-groups ungrouped). */
    Molecule getMolecule();
}
