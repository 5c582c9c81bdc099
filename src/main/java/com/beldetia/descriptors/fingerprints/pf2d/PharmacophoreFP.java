package com.beldetia.descriptors.fingerprints.pf2d;

import com.beldetia.descriptors.common.FloatVectorDescriptor;

/**
 * A 2D pharmacophore fingerprint.
 */
public interface PharmacophoreFP extends FloatVectorDescriptor {
}
