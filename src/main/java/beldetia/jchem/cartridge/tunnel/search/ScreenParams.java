/*
 * Pairs a target's raw descriptor bytes with the MdScreenParams that names the descriptor, its
 * table and its options. Both references are final, and the byte array is shared with whoever
 * built it.
 */
package beldetia.jchem.cartridge.tunnel.search;

import java.io.Serializable;

/**
 * A target's descriptor data with the descriptor it belongs to.
 */
public class ScreenParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] targetMdData;

    private final MdScreenParams mdScreenParams;

    public ScreenParams(byte[] targetMdData, MdScreenParams mdScreenParams) {
        this.targetMdData = targetMdData;
        this.mdScreenParams = mdScreenParams;
    }

    public byte[] getTargetMdData() {
        return targetMdData;
    }

    public MdScreenParams getMdScreenParams() {
        return mdScreenParams;
    }
}
