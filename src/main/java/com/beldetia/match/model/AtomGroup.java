package com.beldetia.match.model;

/**
 * A group of atoms of a structure, by index.
 */
public interface AtomGroup {

    int[] getContainedAtoms();
}
