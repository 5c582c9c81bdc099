package com.beldetia.descriptors.fingerprints.pf2d;

import com.beldetia.descriptors.common.DescriptorComparator;
import com.beldetia.descriptors.common.FloatVectorDescriptor;

/**
 * Compares 2D pharmacophore fingerprints.
 */
public interface PfComparator extends DescriptorComparator<FloatVectorDescriptor> {
}
