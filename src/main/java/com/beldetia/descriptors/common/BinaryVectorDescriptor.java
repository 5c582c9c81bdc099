package com.beldetia.descriptors.common;

/**
 * A descriptor that is a bit vector, 32 bits to an int.
 */
public interface BinaryVectorDescriptor {

    int[] getFP();

    DescriptorGenerator<BinaryVectorDescriptor> getDescriptorGenerator();
}
