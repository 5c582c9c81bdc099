/*
 * Holds the Extractor's filter settings, with setters that return this so calls can be chained. By
 * default duplicates are filtered, masses from 0 up to Double.MAX_VALUE pass, and substructure
 * filtering is off.
 */
package com.beldetia.markush.components.structurelist;

import beldetia.struc.Molecule;

/**
 * This class stores settings for the {@link Extractor}.
 */
public class ExtractorOptions {

    private boolean filterDuplicates = true;
    private double minMass = 0;
    private double maxMass = Double.MAX_VALUE;
    private Molecule filterQuery = null;

    public ExtractorOptions setDuplicateFiltering(boolean filterDuplicates) {
        this.filterDuplicates = filterDuplicates;
        return this;
    }

    public ExtractorOptions setMinimumMass(double minMass) {
        this.minMass = minMass;
        return this;
    }

    public ExtractorOptions setMaximumMass(double maxMass) {
        this.maxMass = maxMass;
        return this;
    }

    public ExtractorOptions setSubstructureFiltering(Molecule queryMol) {
        this.filterQuery = queryMol;
        return this;
    }

    public boolean isDuplicateFilteringEnabled() {
        return filterDuplicates;
    }

    public double getMinimumMass() {
        return minMass;
    }

    public double getMaximumMass() {
        return maxMass;
    }

    public boolean isSubstructureFilteringEnabled() {
        // Enabled only for a query that is both non-null and non-empty, so passing null to
        // setSubstructureFiltering turns it off.
        return !(filterQuery == null || filterQuery.isEmpty());
    }

    public Molecule getSubstructureFilterQuery() {
        return filterQuery;
    }
}
