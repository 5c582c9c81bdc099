/*
 * Carries four tautomer search switches as an immutable, serializable value: duplicate filtering,
 * generic tautomer, chirality protection and switching off all protections, each set once by the
 * constructor and read by its getter.
 */
package beldetia.jchem.cartridge.tunnel.search;

import java.io.Serializable;

/**
 * The tautomer settings of a search.
 */
public class TautomerSearchParams implements Serializable {

    /**
     * Kept fixed so that serialized copies stay readable after recompiling, as long as the set of
     * fields is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private final boolean tautomerDuplicateFiltering;

    private final boolean genericTautomer;

    private final boolean protectChirality;

    /**
     * Stored independently of protectChirality; this class does not reconcile the two flags.
     */
    private final boolean switchOffAllProtections;

    public TautomerSearchParams(boolean tautomerDuplicateFiltering, boolean genericTautomer,
            boolean protectChirality, boolean switchOffAllProtections) {
        this.tautomerDuplicateFiltering = tautomerDuplicateFiltering;
        this.genericTautomer = genericTautomer;
        this.protectChirality = protectChirality;
        this.switchOffAllProtections = switchOffAllProtections;
    }

    public boolean isTautomerDuplicateFiltering() {
        return tautomerDuplicateFiltering;
    }

    public boolean isGenericTautomer() {
        return genericTautomer;
    }

    public boolean isProtectChirality() {
        return protectChirality;
    }

    public boolean isSwitchOffAllProtections() {
        return switchOffAllProtections;
    }
}
