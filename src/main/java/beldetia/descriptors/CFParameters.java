package beldetia.descriptors;

/**
 * Parameters of the chemical (path) fingerprint: its length in bits, the longest path in bonds
 * and the bits set per path.
 */
public class CFParameters {

    private int length = 1024;
    private int bondCount = 7;
    private int bitCount = 2;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getBondCount() {
        return bondCount;
    }

    public void setBondCount(int bondCount) {
        this.bondCount = bondCount;
    }

    public int getBitCount() {
        return bitCount;
    }

    public void setBitCount(int bitCount) {
        this.bitCount = bitCount;
    }
}
