/*
 * Adapts a float-vector metric to the descriptor comparator contract. Vectors come either from
 * descriptors or as byte arrays, which are decoded big-endian, four bytes per float, before being
 * handed to the metric. Similarity and dissimilarity are each requested from the metric rather
 * than one being derived from the other. The bounds are not cached; the metric is asked for them
 * on every call. Every convenience method runs one full compare and returns one field of its
 * result.
 */
package com.beldetia.descriptors.common.realvector;

import com.beldetia.descriptors.common.ComparisonResult;
import com.beldetia.descriptors.common.DescriptorComparator;
import com.beldetia.descriptors.common.FloatVectorDescriptor;
import com.beldetia.descriptors.common.binary.SimpleComparisonResult;
import com.beldetia.descriptors.metrics.FloatVectorComparator;
import com.beldetia.descriptors.metrics.MetricMetadata;
import com.google.common.base.Optional;

/**
 * Wrapper for {@link FloatVectorComparator} implementations.
 */
public class SimpleFloatVectorComparator implements DescriptorComparator<FloatVectorDescriptor> {
    private static final int BYTES_IN_FLOAT = 4;
    private final FloatVectorComparator comparator;

    /**
     * Instantiates a new SimpleFloatVectorComparator adapter class.
     *
     * @param comparator the interface for {@link FloatVectorComparator} classes
     */
    public SimpleFloatVectorComparator(FloatVectorComparator comparator) {
        this.comparator = comparator;
    }

    @Override
    public ComparisonResult compare(FloatVectorDescriptor target, FloatVectorDescriptor query) {
        // Generators are compared by reference, not with equals.
        if (target.getDescriptorGenerator() != query.getDescriptorGenerator()) {
            throw new IllegalArgumentException("Query/Target associated descriptor generator mismatch");
        }
        // The metric computes each value separately, and getFP is called once per value on each
        // descriptor.
        double dissimilarity = comparator.calculateFloatVectorDissimilarity(target.getFP(), query.getFP());
        double similarity = comparator.calculateFloatVectorSimilarity(target.getFP(), query.getFP());
        return new SimpleComparisonResult(similarity, dissimilarity);
    }

    @Override
    public ComparisonResult compare(byte[] target, byte[] query) {
        // Only byte lengths are compared here; a length that is not a multiple of four is rejected
        // later, inside deserialize.
        if (target.length != query.length) {
            throw new IllegalArgumentException("Fingerprint length mismatch.");
        }
        float[] targetFp = deserialize(target);
        float[] queryFp = deserialize(query);
        double dissimilarity = comparator.calculateFloatVectorDissimilarity(targetFp, queryFp);
        double similarity = comparator.calculateFloatVectorSimilarity(targetFp, queryFp);
        return new SimpleComparisonResult(similarity, dissimilarity);
    }

    @Override
    public double calculateSimilarity(FloatVectorDescriptor target, FloatVectorDescriptor query) {
        return compare(target, query).getSimilarity();
    }

    @Override
    public double calculateDissimilarity(FloatVectorDescriptor target, FloatVectorDescriptor query) {
        return compare(target, query).getDissimilarity();
    }

    /**
     * Decodes both byte arrays again on every call.
     */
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
        // Delegated on each call rather than cached, unlike the binary wrapper.
        return Optional.of(comparator.getLowerBoundForFloatVectors());
    }

    @Override
    public Optional<Double> getUpperBound() {
        return Optional.of(comparator.getUpperBoundForFloatVectors());
    }

    @Override
    public MetricMetadata getMetricMetadata() {
        return comparator;
    }

    /**
     * String representation of {@code DescriptorComparator}.
     *
     * @return the simple name of the metric.
     */
    @Override
    public String toString() {
        return "Comparator " + comparator.toString();
    }

    /**
     * Reads four bytes per float, most significant byte first; for example, bytes 0x3F, 0x80,
     * 0x00, 0x00 form int 0x3F800000, which is 1.0f, and an empty array decodes to an empty
     * vector.
     */
    private static float[] deserialize(byte[] serialized) {
        if ((serialized.length % BYTES_IN_FLOAT) != 0) {
            throw new IllegalArgumentException("Invalid serialized length (" + serialized.length + ")");
        }
        float[] fp = new float[serialized.length / BYTES_IN_FLOAT];
        for (int i = 0, p = 0; i < fp.length; ++i) {
            // The first byte needs no mask because shifting it by 24 pushes its sign-extended bits
            // out of the int; the other three are masked so their sign extension cannot overwrite
            // the higher bytes.
            int v = (serialized[p++] << 24)
                     | ((serialized[p++] & 0xFF) << 16)
                     | ((serialized[p++] & 0xFF) << 8)
                     | (serialized[p++] & 0xFF);
            // Reinterprets the raw IEEE 754 bits rather than converting the integer's numeric
            // value.
            fp[i] = Float.intBitsToFloat(v);
        }
        return fp;
    }
}
