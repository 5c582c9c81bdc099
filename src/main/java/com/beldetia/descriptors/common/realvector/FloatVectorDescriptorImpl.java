package com.beldetia.descriptors.common.realvector;

import com.beldetia.descriptors.common.DescriptorGenerator;
import com.beldetia.descriptors.common.FloatVectorDescriptor;

import java.nio.ByteBuffer;

/**
 * A float vector descriptor bound to its generator. Its byte form is big-endian 4-byte floats
 * (as SimpleFloatVectorComparator reads them), its string form the decimal values separated by
 * spaces.
 */
public class FloatVectorDescriptorImpl implements FloatVectorDescriptor {

    private final float[] fp;
    private final DescriptorGenerator<FloatVectorDescriptor> generator;

    public FloatVectorDescriptorImpl(float[] fp, DescriptorGenerator<FloatVectorDescriptor> generator) {
        this.fp = fp.clone();
        this.generator = generator;
    }

    /** From the form toDecimalString gives; a malformed string gives IllegalArgumentException. */
    public FloatVectorDescriptorImpl(String decimals, DescriptorGenerator<FloatVectorDescriptor> generator) {
        String s = decimals.trim();
        String[] parts = s.length() == 0 ? new String[0] : s.split("\\s+");
        fp = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                fp[i] = Float.parseFloat(parts[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Malformed float vector: " + decimals, e);
            }
        }
        this.generator = generator;
    }

    /** From the form serialize gives; a length not a multiple of 4 gives IllegalArgumentException. */
    public FloatVectorDescriptorImpl(byte[] serialized, DescriptorGenerator<FloatVectorDescriptor> generator) {
        if (serialized.length % 4 != 0) {
            throw new IllegalArgumentException("Invalid serialized length (" + serialized.length + ")");
        }
        fp = new float[serialized.length / 4];
        ByteBuffer.wrap(serialized).asFloatBuffer().get(fp);
        this.generator = generator;
    }

    public float[] getFP() {
        return fp.clone();
    }

    public DescriptorGenerator<FloatVectorDescriptor> getDescriptorGenerator() {
        return generator;
    }

    public byte[] serialize() {
        ByteBuffer b = ByteBuffer.allocate(fp.length * 4);
        b.asFloatBuffer().put(fp);
        return b.array();
    }

    public String toDecimalString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fp.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(fp[i]);
        }
        return sb.toString();
    }
}
