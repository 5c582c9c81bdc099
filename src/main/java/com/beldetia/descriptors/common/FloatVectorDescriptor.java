package com.beldetia.descriptors.common;

/**
 * A descriptor that is a vector of floats.
 */
public interface FloatVectorDescriptor {

    float[] getFP();

    DescriptorGenerator<FloatVectorDescriptor> getDescriptorGenerator();
}
