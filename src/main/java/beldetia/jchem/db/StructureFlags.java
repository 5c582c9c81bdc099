/*
 * Represents any combination of six boolean structure flags as immutable, shared instances. At
 * class load every subset of the flags (64 in all) is built once and registered in two maps, one
 * keyed by flag set and one by flag-character string. fromString, fromFlags and both add methods
 * therefore return a precomputed instance instead of creating one. Equality and hashing follow the
 * flag set, so EMPTY equals the precomputed empty instance although they are distinct objects.
 */
package beldetia.jchem.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * StructureFlags class provides an encapsulation of various boolean Structure flags (column: CD_STRUCFLAGS). 
 * All possible values are precalculated upon class initialization, instances can be accessed staticly.
 * It is declared final, therefore flags on existing instances cannot be changed.  
 * Use fromString method for efficient StructureFlag generation within JChem Base.
 *
 */
final class StructureFlags {

    /**
     * Built without touching the maps, so it is safe to initialize before them; fromString falls
     * back to it for any string not in the map.
     */
    public static final StructureFlags EMPTY = new StructureFlags();

    private static final Map<EnumSet<Flag>, StructureFlags> FLAGSET_TO_STRUCTURE_FLAGS = new HashMap<>();
    private static final Map<String, StructureFlags> STRING_TO_STRUCTURE_FLAGS = new HashMap<>();

    static {
        // Must stay after the two map initializers above, because static initializers run in
        // textual order and the maps would still be null before them.
        precalculateStructureFlagInstances();
    }

    /**
     * Use this method for efficient StructureFlag generation within JChem Base. 
     */
    public static StructureFlags fromString(final String str) {
        // The key must list flag characters in enum declaration order, as toString produces them:
        // MARKUSH plus CHIRAL is stored as "mc", so "cm" misses and yields EMPTY. A null string
        // hits the empty set's entry, since its toString is null.
        StructureFlags structureFlags = STRING_TO_STRUCTURE_FLAGS.get(str);
        if (structureFlags == null) {
            structureFlags = StructureFlags.EMPTY;
        }
        return structureFlags;
    }

    public static StructureFlags fromFlags(final Flag... flags) {
        // Needs at least one argument because flags[0] is read directly; passing the first flag
        // again in the varargs is harmless, as the set drops duplicates.
        return FLAGSET_TO_STRUCTURE_FLAGS.get(EnumSet.of(flags[0], flags));
    }

    private static void precalculateStructureFlagInstances() {
        final Set<Flag> initialSet = EnumSet.allOf(StructureFlags.Flag.class);
        final Collection<EnumSet<Flag>> sets = powerSet(initialSet);
        for (EnumSet<Flag> enumSet : sets) {
            final StructureFlags structureFlags = new StructureFlags(enumSet);
            FLAGSET_TO_STRUCTURE_FLAGS.put(enumSet, structureFlags);
            STRING_TO_STRUCTURE_FLAGS.put(structureFlags.toString(), structureFlags);
        }
    }

    private static Set<EnumSet<Flag>> powerSet(final Set<Flag> originalSet) {
        final Set<EnumSet<Flag>> sets = new HashSet<>();
        if (originalSet.isEmpty()) {
            sets.add(EnumSet.noneOf(Flag.class));
            return sets;
        }
        final List<Flag> list = new ArrayList<>(originalSet);
        // Splits off the first flag and returns each subset of the rest both with and without it,
        // so n flags give 2^n sets: for {m, r}, the rest {r} yields {} and {r}, which become {},
        // {m}, {r} and {m, r}.
        final Flag head = list.get(0);
        final Set<Flag> rest = new HashSet<>(list.subList(1, list.size()));
        for (EnumSet<Flag> set : powerSet(rest)) {
            final EnumSet<Flag> newSet = EnumSet.noneOf(Flag.class);
            newSet.add(head);
            newSet.addAll(set);
            sets.add(newSet);
            sets.add(set);
        }
        return sets;
    }

    public enum Flag {
        MARKUSH('m'),
        NO_RING_INFO_IN_FP('r'),
        CHIRAL('c'),
        REACTION_MAPPING_INCOMPLETE('i'),
        SMILES_CONTAINS_SMARTS('s'),
        DAYLIGHT_MODE('D');
        private final char flag;

        private Flag(final char flag) {
            this.flag = flag;
        }

        public static Flag fromChar(final char c) {
            for (Flag flag : Flag.values()) {
                if (c == flag.flag) {
                    return flag;
                }
            }
            // Matching is case-sensitive, so 'd' is rejected while 'D' maps to DAYLIGHT_MODE.
            throw new IllegalArgumentException("Flag is not supported in database: " + c);
        }

        public char toChar() {
            return this.flag;
        }
    }

    private final EnumSet<Flag> es;

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        for (Flag flag : es) {
            result.append(flag.toChar());
        }
        // An empty set renders as null rather than "", which is why the empty instance is
        // registered under a null key.
        if (result.length() == 0) {
            return null;
        }
        return result.toString();
    }

    private StructureFlags(final EnumSet<Flag> flags) {
        this.es = EnumSet.copyOf(flags);
    }

    private StructureFlags() {
        this.es = EnumSet.noneOf(Flag.class);
    }

    public boolean isMarkush() {
        return es.contains(Flag.MARKUSH);
    }

    public boolean isChiral() {
        return es.contains(Flag.CHIRAL);
    }

    public boolean isNoRingInfoInFp() {
        return es.contains(Flag.NO_RING_INFO_IN_FP);
    }

    public boolean isReactionMappingIncomplete() {
        return es.contains(Flag.REACTION_MAPPING_INCOMPLETE);
    }

    public boolean isDaylightFormat() {
        return es.contains(Flag.DAYLIGHT_MODE);
    }

    public boolean isSmilesContainsSmarts() {
        return es.contains(Flag.SMILES_CONTAINS_SMARTS);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof StructureFlags) {
            final StructureFlags that = (StructureFlags) obj;
            return this.es.equals(that.es);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return es.hashCode();
    }

    public StructureFlags add(final StructureFlags other) {
        final EnumSet<Flag> newSet = EnumSet.copyOf(this.es);
        newSet.addAll(other.es);
        // Always finds an entry, because every subset of the flags was registered during class
        // initialization.
        return FLAGSET_TO_STRUCTURE_FLAGS.get(newSet);
    }

    public StructureFlags add(final Flag flag) {
        final EnumSet<Flag> newSet = EnumSet.copyOf(this.es);
        newSet.add(flag);
        return FLAGSET_TO_STRUCTURE_FLAGS.get(newSet);
    }
}
