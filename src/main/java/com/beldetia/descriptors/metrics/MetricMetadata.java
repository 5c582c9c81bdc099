package com.beldetia.descriptors.metrics;

/**
 * What a metric tells of itself.
 */
public interface MetricMetadata {

    String getName();
}
