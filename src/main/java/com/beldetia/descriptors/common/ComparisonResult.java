package com.beldetia.descriptors.common;

/**
 * The similarity and the dissimilarity of two descriptors.
 */
public interface ComparisonResult {

    double getSimilarity();

    double getDissimilarity();
}
