package com.beldetia.util.sizeinfo;

/**
 * Measures the memory an object graph takes.
 */
public interface SizeInfo {

    /** The size in bytes of the object and everything it reaches. */
    long deepSizeOf(Object o);
}
