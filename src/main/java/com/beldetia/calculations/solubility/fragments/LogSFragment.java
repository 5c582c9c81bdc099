/*
 * Pairs a SMARTS pattern and its logS value with an index, parsing the pattern once into a query
 * molecule when the object is built. The atomtypizer searches with query(), and the calculator
 * sums contribution() for the atoms that match.
 */
package com.beldetia.calculations.solubility.fragments;

import beldetia.struc.Molecule;
import beldetia.util.ConfigTools;

import java.io.IOException;

/**
 * A logS fragment: a SMARTS query with its contribution.
 */
public class LogSFragment implements Query {

    private final int id;

    private final String smarts;
    private final Molecule query;

    private final double contribution;

    public LogSFragment(int id, String smarts, double contribution) throws IllegalArgumentException {
        this.id = id;
        this.smarts = smarts;
        try {
            // A parse failure surfaces as an IllegalArgumentException from the constructor that
            // names the pattern, so an unreadable fragment never exists.
            this.query = ConfigTools.getQueryMolecule(smarts, "string", null);
        } catch (IOException e) {
            throw new IllegalArgumentException("Query cannot be read: " + smarts, e);
        }
        this.contribution = contribution;
    }

    @Override
    public int id() {
        return id;
    }

    public String smarts() {
        return smarts;
    }

    @Override
    public Molecule query() {
        return query;
    }

    public double contribution() {
        return contribution;
    }

    @Override
    public String toString() {
        return "id: " + id + "; smarts: " + smarts + "; contribution: " + contribution;
    }

}
