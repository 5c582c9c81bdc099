package com.beldetia.descriptors.common;

import beldetia.struc.Molecule;

/**
 * Makes descriptors of type D from molecules and converts them to and from their string and
 * byte forms. A descriptor knows its generator; conversions accept only their own.
 */
public interface DescriptorGenerator<D> {

    D generateDescriptor(Molecule mol);

    /** The descriptor's values alone, bound to this generator. */
    D getBareDescriptor(D descriptor);

    byte[] toByteArray(D desc);

    String toString(D desc);

    D fromString(String desc);

    D fromByteArray(byte[] desc);

    /** The descriptor from the form stored in a database. */
    D readFromDB(byte[] desc);

    DescriptorComparator<D> getDefaultComparator();

    DescriptorParameters getParameters();
}
