package com.beldetia.search.model;

import beldetia.struc.Molecule;

/**
 * A chemical structure that wraps a molecule.
 */
public class ChemicalGraphWrapper implements ChemicalStructure {

    private final Molecule molecule;

    private ChemicalGraphWrapper(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule asMolecule() {
        return molecule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Makes wrappers of molecules. */
    public static class Builder {

        public ChemicalStructure build(Molecule molecule) {
            return new ChemicalGraphWrapper(molecule);
        }
    }
}
