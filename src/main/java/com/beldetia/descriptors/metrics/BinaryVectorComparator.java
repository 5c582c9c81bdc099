package com.beldetia.descriptors.metrics;

/**
 * A metric over bit vectors, computed from the counts of bits set in one vector only and in
 * both.
 */
public interface BinaryVectorComparator extends MetricMetadata {

    double calculateBinaryVectorDissimilarity(int size, int targetOnly, int queryOnly, int common);

    double getLowerBoundForBinaryVectors(int size);

    double getUpperBoundForBinaryVectors(int size);
}
