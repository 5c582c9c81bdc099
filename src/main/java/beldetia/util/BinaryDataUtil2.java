package beldetia.util;

/**
 * Binary data utility.
 *
 */
public class BinaryDataUtil2 {
    

    /**
     * Reads the integer at the specified int position of the fingerprint.
     */
    public static int getFingerprintInInt(final byte[] fingerprint, final int position) {
        // position counts ints, not bytes: position 3 reads bytes 12 to 15.
        return readIntFromByteArray(fingerprint, position << 2);
    }
    
    /**
     * Transforms the 4 bytes at the specified position to an integer.
     */
    public static int get4BytesInInt(final byte[] bytes, final int position) {
        // position is in 4-byte units, so position 2 starts at byte 8.
        return readIntFromByteArray(bytes, position << 2);
    }
    
    /**
     * Reads 4 bytes from the specified offset as a big-endian integer.
     * Bytes beyond the end of the array are read as 0.
     */
    public static int readIntFromByteArray(final byte[] bytes, final int offset) {
        int result = 0;
        int b;
        for (int i = offset; i < (offset + 4); i++) {
            // Masking with 255 stops negative bytes from sign-extending. Missing trailing bytes
            // count as zero, e.g. {0x01, 0x02} at offset 0 gives 0x01020000.
            b = (i < bytes.length) ? (bytes[i] & 255) : 0; 
            result = (result << 8) | b;
        }
        return result;
    }

    /**
     * Transforms the specified integer to 4 bytes.
     * 
     * @param integer to be written to 4 bytes 
     * @return the 4 bytes as a byte array
     */
    public static byte[] getIntIn4Bytes(final int integer) {
        return getIntsInBytes(new int[] {integer});
    }

    /**
     * Converts the specified fingerprint to byte array from integer array.
     */
    public static byte[] getFingerprintInBytes(final int[] ints) {
        return getIntsInBytes(ints);
    }
    
    /**
     * Converts the specified int array to byte array. The most significant byte is stored at the lowest
     * address.
     */
    public static byte[] getIntsInBytes(final int[] ints) {
        final byte[] bytes = new byte[ints.length << 2];
        int x, j = 0;
        for (int i = 0; i < ints.length; i++) {
            x = ints[i];
            bytes[j++] = (byte) ((x >>> 24) & 255);
            bytes[j++] = (byte) ((x >>> 16) & 255);
            bytes[j++] = (byte) ((x >>> 8) & 255);
            bytes[j++] = (byte) (x & 255);
        }
        return bytes;
    }
    
    /**
     * Converts the specified byte array to int array. 
     * The lowest address is the most significant byte.
     */
    public static int[] getBytesInInts(final byte[] bytes) {
        // Rounds up to whole ints: 5 bytes give 2 ints, the second zero-padded.
        return getBytesInInts(bytes, 0, ((bytes.length & 3) == 0) ? bytes.length >> 2 : (bytes.length >> 2) + 1);
    }
    
    /**
     * Converts the specified byte array to int array starting from <code>position</code> in ints. Only
     * returns <code>size</code> integers.
     */
    public static int[] getBytesInInts(final byte[] bytes, final int position, final int size) {
        final int[] ints = new int[size];
        int bytePos = position << 2;
        for (int i = 0; i < ints.length; i++) {
            ints[i] = readIntFromByteArray(bytes, bytePos);
            bytePos += 4;
        }
        return ints;
    }
    
    public static int translateIntCountToBitCount(int intCount) {
        return intCount << 5;
    }

    public static void or(byte[] fp, byte[] fp1) {
        // Result is written into fp in place. fp1 must be at least as long as fp.
        for(int i=0; i < fp.length; i++) {
            fp[i] |= fp1[i];
        }
    }
    
    public static void and(byte[] fp, byte[] fp1) {
        // Result is written into fp in place. fp1 must be at least as long as fp.
        for(int i=0; i < fp.length; i++) {
            fp[i] &= fp1[i];
        }
    }
    
    public static int translateBitCountToByteCount(int bitCount) {
        // Rounds up: 9 bits need 2 bytes.
        return ((bitCount & 7) == 0) ? bitCount >> 3 : (bitCount >> 3) + 1;
    }
    
    public static int translateBitCountToIntCount(int bitCount) {
        // Rounds up: 33 bits need 2 ints.
        return ((bitCount & 31) == 0) ? bitCount >> 5 : (bitCount >> 5) + 1;
    }

    public static byte getByte(int i, int index) {
        // index 0 is the least significant byte, e.g. getByte(0x12345678, 1) is 0x56.
        return (byte)((i >> (index << 3)) & 255);
    }
    
}
