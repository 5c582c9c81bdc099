package com.beldetia.descriptors.metrics;

/**
 * A metric over float vectors of equal length.
 */
public interface FloatVectorComparator extends MetricMetadata {

    double calculateFloatVectorDissimilarity(float[] target, float[] query);

    double calculateFloatVectorSimilarity(float[] target, float[] query);

    double getLowerBoundForFloatVectors();

    double getUpperBoundForFloatVectors();
}
