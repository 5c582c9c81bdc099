package beldetia.jchem.db;

/**
 * Set of chemical structure flags used in the implementation.
 */
public final class StructureFlagSet {
    private int flagBits;

    // This class requires a redesign if more than 32 flags are provided.
    static {
        if (StructureFlag.values().length > 32) {
            throw new IllegalArgumentException(
                "StructureFlagSet representation should be changed"
                + " to support more than 32 structure flags.");
        }
    }

    /**
     * Returns a new mutable instance on every call, so callers may add to it without affecting
     * other sets.
     */
    public static StructureFlagSet empty() {
        return new StructureFlagSet(0);
    }

    public static StructureFlagSet fromFlags(StructureFlag... flags) {
        StructureFlagSet result = StructureFlagSet.empty();
        for (StructureFlag flag : flags) {
            result.add(flag);
        }
        return result;
    }

    /**
     * Retrieves a StructureFlagSet from a String encoding.
     * If the string contains invalid characters an empty flag set is returned.
     */
    public static StructureFlagSet fromString(String text) {
        if (text == null) {
            return StructureFlagSet.empty();
        }
        try {
            StructureFlagSet result = StructureFlagSet.empty();
            for (int i = 0; i < text.length(); i++) {
                result.add(StructureFlag.fromChar(text.charAt(i)));
            }
            return result;
        } catch (IllegalArgumentException ex) {
            return StructureFlagSet.empty();
        }
    }

    /**
     * Retrieves a StructureFlagSet from integer representation.
     */
    public static StructureFlagSet fromInt(int code) {
        // The bits are not checked. Bits without a matching flag survive toInt but are dropped by
        // toString.
        return new StructureFlagSet(code);
    }

    private StructureFlagSet(int flagBits) {
        this.flagBits = flagBits;
    }

    /**
     * Integer encoding of the flag set.
     *
     * @return an int number encoding the flags.
     */
    public int toInt() {
        return flagBits;
    }

    /**
     * Retrieve flags.
     *
     * @return a String encoding of the flags, or null if no flag is set.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (StructureFlag flag : StructureFlag.values()) {
            if (contains(flag)) {
                result.append(flag.toChar());
            }
        }
        if (result.length() == 0) {
            return null;
        }
        return result.toString();
    }

    public boolean contains(StructureFlag flag) {
        return (flagBits & flag.bitMask()) > 0;
    }

    /**
     * Mutates this set in place. Anyone holding the same instance sees the change.
     */
    public void add(StructureFlag flag) {
        flagBits |= flag.bitMask();
    }

    public void add(StructureFlagSet other) {
        this.flagBits |= other.flagBits;
    }

    public boolean isMarkush() {
        return this.contains(StructureFlag.MARKUSH);
    }

    public boolean isChiral() {
        return this.contains(StructureFlag.CHIRAL);
    }

    public boolean isNoRingInfoInFp() {
        return this.contains(StructureFlag.NO_RING_INFO_IN_FP);
    }

    public boolean isReactionMappingIncomplete() {
        return this.contains(StructureFlag.REACTION_MAPPING_INCOMPLETE);
    }

    public boolean isDaylightFormat() {
        return this.contains(StructureFlag.DAYLIGHT_MODE);
    }

    public boolean isSmilesContainsSmarts() {
        return this.contains(StructureFlag.SMILES_CONTAINS_SMARTS);
    }

    @Override
    public int hashCode() {
        // Equal sets have equal bits, so this stays consistent with equals.
        return flagBits;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StructureFlagSet other = (StructureFlagSet) obj;
        return this.flagBits == other.flagBits;
    }
}
