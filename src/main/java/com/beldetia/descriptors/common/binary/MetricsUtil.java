package com.beldetia.descriptors.common.binary;

/**
 * Utility class for metrics computations.
 */
public final class MetricsUtil {
    
    private MetricsUtil() {
        
    }
    
    /**
     * Entry i holds the number of set bits in byte value i. For example, 0xB5 (10110101) maps to
     * 5.
     */
    private static final int[] BITCOUNT = new int[256];

    static {
        for (int i = 0; i < 256; ++i) {
            int k = i;
            BITCOUNT[i] = 0;
            for (int j = 0; j < 8; ++j) {
                BITCOUNT[i] += k & 1;
                k >>= 1;
            }
        }
    }

    /**
     * Returns number of bits set to one in an integer type value.
     *
     * @param anInteger the input integer value
     * @return the number of bits set to one
     */
    public static int calcBitCount(int anInteger) {
        int bc, i;
        i = anInteger;
        bc = BITCOUNT[i & 0xff];
        // The shift is signed, but each step masks to the low byte. So exactly the original 32
        // bits are counted, and -1 gives 4 × 8 = 32.
        i >>= 8;
        bc += BITCOUNT[i & 0xff];
        i >>= 8;
        bc += BITCOUNT[i & 0xff];
        i >>= 8;
        bc += BITCOUNT[i & 0xff];
        return bc;
    }

    /**
     * This method returns number of bits set to one in a vector of integers.
     *
     * @param v vector of integers
     * @return number of bits set to one
     */
    public static int calcBitCount(int[] v) {
        int bc = 0;
        // An empty array gives 0.
        for (int j = 0; j < v.length; ++j) {
            bc += calcBitCount(v[j]);
        }
        return bc;
    }

}
