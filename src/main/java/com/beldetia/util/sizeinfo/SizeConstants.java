package com.beldetia.util.sizeinfo;

/**
 * Memory sizes of a 64-bit JVM with compressed references, for size estimates.
 */
public final class SizeConstants {

    private SizeConstants() {
    }

    public static final int REFERENCE_SIZE = 4;
    public static final int OBJECT_HEADER_SIZE = 12;
    public static final int ARRAY_HEADER_SIZE = 16;
    public static final int ALIGNMENT = 8;

    /** Rounds a size up to the object alignment. */
    public static long roundUp(long size) {
        return (size + ALIGNMENT - 1) / ALIGNMENT * ALIGNMENT;
    }
}
