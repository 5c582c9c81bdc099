/*
 * Presents a molecule as a ChemicalStructure by turning its atom and bond objects into their
 * indexes in that molecule. The constructor stores the molecule itself, and each call reads it
 * again. So later changes to the molecule show through the wrapper. The Builder only wraps the
 * molecule it is given.
 */
package com.beldetia.search.model;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * A molecule as a {@link ChemicalStructure}: atom and bond indexes are the molecule's.
 */
public class ChemicalGraphWrapper implements ChemicalStructure {

    private final Molecule mol;

    public ChemicalGraphWrapper(Molecule mol) {
        this.mol = mol;
    }

    public Molecule asMolecule() {
        return mol;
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

    @Override
    public int getNodeCount() {
        return mol.getAtomCount();
    }

    @Override
    public int getConnectionCount() {
        return mol.getBondCount();
    }

    @Override
    public int[] getNeighbors(int node) {
        // The atom's ligands are walked by the same index i as its bonds in getConnectionIndexes.
        // Position i of the two arrays goes with the same bond i of the atom.
        MolAtom a = mol.getAtom(node);
        int[] n = new int[a.getBondCount()];
        for (int i = 0; i < n.length; i++) {
            n[i] = mol.indexOf(a.getLigand(i));
        }
        return n;
    }

    @Override
    public int[] getConnectionIndexes(int node) {
        MolAtom a = mol.getAtom(node);
        int[] n = new int[a.getBondCount()];
        for (int i = 0; i < n.length; i++) {
            n[i] = mol.indexOf(a.getBond(i));
        }
        return n;
    }

    @Override
    public int getEndPoint1(int connection) {
        // End point 1 is the bond's first atom and end point 2 its second, each given as that
        // atom's index in the molecule.
        return mol.indexOf(mol.getBond(connection).getAtom1());
    }

    @Override
    public int getEndPoint2(int connection) {
        return mol.indexOf(mol.getBond(connection).getAtom2());
    }
}
