package com.beldetia.descriptors.common;

/**
 * The parameters a descriptor generator was made with.
 */
public interface DescriptorParameters {
}
