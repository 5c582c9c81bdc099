/*
 * Compares two fixed-size bit fingerprints, given either as descriptors holding ints or as raw
 * byte arrays. It counts the bits set in both, in the target only and in the query only, then
 * passes those counts to the wrapped metric for a dissimilarity. The metric's bounds for the fixed
 * size are read once in the constructor. They are reused to turn each dissimilarity into a
 * similarity and are also returned by the bound getters. Every similarity and dissimilarity method
 * runs through one of the two compare overloads.
 */
package com.beldetia.descriptors.common.binary;

import com.beldetia.descriptors.common.BinaryVectorDescriptor;
import com.beldetia.descriptors.common.ComparisonResult;
import com.beldetia.descriptors.common.DescriptorComparator;
import com.beldetia.descriptors.metrics.BinaryVectorComparator;
import com.beldetia.descriptors.metrics.MetricMetadata;
import com.google.common.base.Optional;

/**
 * Wrapper class to provide convenience methods over {@link BinaryVectorComparator} metric implementations.
 */
public class SimpleBinaryVectorComparator implements DescriptorComparator<BinaryVectorDescriptor> {
    /**
     * The wrapped metric, also returned as the metric metadata, so both roles share one object.
     */
    private final BinaryVectorComparator comparator;
    private final double lowerb;
    private final double upperb;
    private final int size;

    /**
     * Instantiates a new SimpleBinaryVectorComparator adapter class.
     *
     * @param c the interface for {@link BinaryVectorComparator} classes, which performs comparison based on
     *          common, target-only, query-only, number of bits.
     * @param size fingerprint size in bits
     */
    public SimpleBinaryVectorComparator(BinaryVectorComparator c, final int size) {
        comparator = c;
        this.size = size;
        // Bounds depend only on the fingerprint size, so they are fetched once here and reused by
        // every compare call and by the bound getters.
        lowerb = comparator.getLowerBoundForBinaryVectors(size);
        upperb = comparator.getUpperBoundForBinaryVectors(size);
    }

    @Override
    public ComparisonResult compare(BinaryVectorDescriptor target, BinaryVectorDescriptor query) {
        // Generators are compared by reference, so two distinct generator objects are rejected
        // even if they would be equal.
        if (target.getDescriptorGenerator() != query.getDescriptorGenerator()) {
            throw new IllegalArgumentException("Query/Target associated descriptor generator mismatch");
        }
        int[] fpt = target.getFP();
        int[] fpq = query.getFP();
        // Each int carries 32 bits, so a size of 1024 needs exactly 32 ints; any other length
        // throws before any counting.
        if ((fpt.length * 32) != size) {
            throw new IllegalArgumentException("Target fingerprint size (" + fpt.length + "*32 bits)"
                    + " mismatch. Expected: " + size + " bits.");
        }
        if ((fpq.length * 32) != size) {
            throw new IllegalArgumentException("Query fingerprint size (" + fpq.length + "*32 bits)"
                    + " mismatch. Expected: " + size + " bits.");
        }
        int targetonly = 0;
        int queryonly = 0;
        int common = 0;
        // The three counts are disjoint per word; for example, target 0b1100 and query 0b1010 give
        // common 1 (0b1000), target-only 1 (0b0100) and query-only 1 (0b0010), while bits clear in
        // both are not counted.
        for (int i = 0; i < fpt.length; ++i) {
            common += MetricsUtil.calcBitCount(fpt[i] & fpq[i]);
            targetonly += MetricsUtil.calcBitCount(fpt[i] & ~fpq[i]);
            queryonly += MetricsUtil.calcBitCount(fpq[i] & ~fpt[i]);
        }
        double dissim = comparator.calculateBinaryVectorDissimilarity(size, targetonly, queryonly, common);
        // Similarity mirrors the dissimilarity within the bounds: with bounds 0 and 1, a
        // dissimilarity of 0.25 gives a similarity of 0.75.
        return new SimpleComparisonResult(lowerb + upperb - dissim, dissim);
    }

    @Override
    public ComparisonResult compare(byte[] target, byte[] query) {
        // Each byte carries 8 bits, so a size of 1024 needs exactly 128 bytes.
        if ((target.length * 8) != size) {
            throw new IllegalArgumentException("Target fingerprint size (" + target.length + "*8 bits)"
                    + " mismatch. Expected: " + size + " bits.");
        }
        if ((query.length * 8) != size) {
            throw new IllegalArgumentException("Query fingerprint size (" + query.length + "*8 bits)"
                    + " mismatch. Expected: " + size + " bits.");
        }
        int targetonly = 0;
        int queryonly = 0;
        int common = 0;
        // The counts feed the same metric call and similarity formula as the descriptor overload.
        for (int i = 0; i < target.length; ++i) {
            // mask to 8 bits, bytes are sign-extended when promoted to int
            common += MetricsUtil.calcBitCount(target[i] & query[i] & 0xff);
            targetonly += MetricsUtil.calcBitCount(target[i] & ~query[i] & 0xff);
            queryonly += MetricsUtil.calcBitCount(query[i] & ~target[i] & 0xff);
        }
        double dissim = comparator.calculateBinaryVectorDissimilarity(size, targetonly, queryonly, common);
        return new SimpleComparisonResult(lowerb + upperb - dissim, dissim);
    }

    /**
     * Each convenience method runs a full compare and keeps one half of the result, so asking for
     * both similarity and dissimilarity counts the bits twice.
     */
    @Override
    public double calculateSimilarity(BinaryVectorDescriptor target, BinaryVectorDescriptor query) {
        return compare(target, query).getSimilarity();
    }

    @Override
    public double calculateDissimilarity(BinaryVectorDescriptor target, BinaryVectorDescriptor query) {
        return compare(target, query).getDissimilarity();
    }

    @Override
    public double calculateSimilarity(byte[] target, byte[] query) {
        return compare(target, query).getSimilarity();
    }

    @Override
    public double calculateDissimilarity(byte[] target, byte[] query) {
        return compare(target, query).getDissimilarity();
    }

    @Override
    public Optional<Double> getLowerBound() {
        // Always present: the bounds cached for the constructor's size.
        return Optional.of(lowerb);
    }

    @Override
    public Optional<Double> getUpperBound() {
        return Optional.of(upperb);
    }

    @Override
    public MetricMetadata getMetricMetadata() {
        return comparator;
    }

    /**
     * String representation of {@code DescriptorComparator}.
     *
     * @return the simple name of the metric and fingerprint size
     */
    @Override
    public String toString() {
        // Includes the size, since the same metric wrapped at two sizes has different bounds.
        return "Comparator " + comparator.toString() + ", vector size: " + size + " bits";
    }

}
