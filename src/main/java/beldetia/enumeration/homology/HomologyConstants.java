/*
 * Classifies pseudo-atom aliases into homology groups (alkyl, aryl, metal families and so on) and
 * answers yes/no questions about them. Every check first normalises the alias with
 * getUniformAlias, then looks it up in fixed synonym sets. handledHomologies and
 * convertedHomologies are searched in declaration order. Convertible names also include base names
 * of .mrv files under convDefPath, read lazily into homologiesInDir on the first
 * isConvertibleHomology call. Molecule-level checks walk atoms and apply these alias tests, and a
 * static map gives each synonym an integer type code.
 */
package beldetia.enumeration.homology;

import beldetia.enumeration.SelectionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.util.DotfileUtil;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomologyConstants {
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final Set<String> ALKYL = ImmutableSet.of("alkyl", "chk");
    /**
     * Each set lists synonyms of one homology, written lowercase without spaces so they match
     * getUniformAlias output; the first entry is the standard name returned by
     * getStandardHomologyName, since Guava ImmutableSet keeps insertion order.
     */
    private static final Set<String> HETERO_SUBSTITUTED_ALKYL = ImmutableSet.of("heterosubstitutedalkyl", "hsa");
    private static final Set<String> ARYL = ImmutableSet.of("carboaryl", "aryl", "ary");
    private static final Set<String> CYCLO_ALKYL = ImmutableSet.of("carboalicyclyl", "cycloalkyl", "cyc");
    private static final Set<String> ALKENYL = ImmutableSet.of("alkenyl", "che");
    private static final Set<String> ALKYNYL = ImmutableSet.of("alkynyl", "chy");
    private static final Set<String> CARBON_TREE = ImmutableSet.of("carbontree", "acycliccarbon");
    private static final Set<String> HETERO_ARYL = ImmutableSet.of("heteromonoaryl", "heteroaryl", "hea");
    private static final Set<String> HETERO_CYC = ImmutableSet.of("heteromonoalicyclyl", "aliphaticheterocyclyl", "het", "heterocycle", "heterocyclyl");
    private static final Set<String> FUSED_HETERO = ImmutableSet.of("fusedheterocyclyl", "fusedhetero", "hef");
    private static final Set<String> ANY_CYCLE = ImmutableSet.of("cyclyl", "anyring", "anycyclyl");
    private static final Set<String> RING_SEGMENT = ImmutableSet.of("ringsegment");
    private static final Set<String> UNKNOWN = ImmutableSet.of("unknown", "unk");
    private static final Set<String> METAL = ImmutableSet.of("metal", "mx");
    private static final Set<String> ALKALI_METAL = ImmutableSet.of("alkalimetal", "amx");
    private static final Set<String> OTHER_METAL = ImmutableSet.of("othermetal", "a35");
    private static final Set<String> TRANSITION_METAL = ImmutableSet.of("transitionmetal", "trm");
    private static final Set<String> LANTHANIDE = ImmutableSet.of("lanthanide", "lan");
    private static final Set<String> ACTINIDE = ImmutableSet.of("actinide", "act");
    private static final Set<String> ANYATOM = ImmutableSet.of("anyatom");
    private static final Set<String> ANYGROUP = ImmutableSet.of("any", "xx", "anygroup");
    private static final Set<String> ACYL = ImmutableSet.of();
    private static final Set<String> HALOGEN = ImmutableSet.of("halogen", "hal");
    private static final Set<String> HALO_ALKYL = ImmutableSet.of("haloalkyl");
    private static final Set<String> HYDROXY_ALKYL = ImmutableSet.of("hydroxyalkyl");
    private static final Set<String> FLUOR_CHROM = ImmutableSet.of();
    private static final Set<String> PROTECTING = ImmutableSet.of("protecting", "prt");

    /**
     * Homologies enumerated directly by rules; order matters because getStandardHomologyName and
     * getAlternativeHomologyNames return the first set that contains the name.
     */
    private static final Set<Set<String>> handledHomologies = ImmutableSet.of(
            HETERO_SUBSTITUTED_ALKYL, ALKYL, ARYL, CYCLO_ALKYL, ALKENYL, ALKYNYL, CARBON_TREE, HETERO_ARYL, HETERO_CYC, FUSED_HETERO, ANY_CYCLE,
            RING_SEGMENT, UNKNOWN, METAL, ALKALI_METAL, OTHER_METAL, TRANSITION_METAL, LANTHANIDE, ACTINIDE, ANYATOM);

    /**
     * Names accepted in a query that need atom substitution when they appear in a product;
     * consulted by isTranslatedToHomology.
     */
    private static final Set<String> translatedToHomology = ImmutableSet.<String>builder().addAll(ACYL).
            addAll(ANYGROUP).addAll(HALO_ALKYL).addAll(HYDROXY_ALKYL).build();

    /**
     * Homologies that are converted rather than enumerated directly; isConvertibleHomology checks
     * these before reading the .mrv directory.
     */
    private static final Set<Set<String>> convertedHomologies = ImmutableSet.of(ACYL, HALOGEN, HALO_ALKYL, HYDROXY_ALKYL, FLUOR_CHROM, PROTECTING, ANYGROUP);

    /**
     * Filled by getHomologiesInDir; null means not yet read. Once set, even to an empty set when
     * the directory is missing, it is never reread.
     */
    private static Set<String> homologiesInDir = null;

    /**
     * Homologies that project down to at most a single atom; consulted by isAtomicHomology and
     * isHomologyNotSupportedInRing.
     */
    private static final Set<String> atomicHomologies = ImmutableSet.<String>builder()
            .addAll(HALOGEN)
            .addAll(ANYATOM)
            .addAll(METAL)
            .addAll(ALKALI_METAL)
            .addAll(OTHER_METAL)
            .addAll(TRANSITION_METAL)
            .addAll(LANTHANIDE)
            .addAll(ACTINIDE)
            .build();

    /**
     * The six metal families only, so a subset of atomicHomologies without halogen and anyatom.
     */
    private static final Set<String> metallicHomologies = ImmutableSet.<String>builder()
            .addAll(METAL)
            .addAll(ALKALI_METAL)
            .addAll(OTHER_METAL)
            .addAll(TRANSITION_METAL)
            .addAll(LANTHANIDE)
            .addAll(ACTINIDE)
            .build();
    /**
     * Type codes stored in homologyGroupTypeMap and returned by getHomologyTypeIndex; all synonyms
     * of one set share one code.
     */
    public static final int ANYATOM_TYPE = 0;
    public static final int ALKYL_TYPE = 1;
    public static final int ARYL_TYPE = 2;
    public static final int CYCLO_ALKYL_TYPE = 3;
    public static final int ALKENYL_TYPE = 4;
    public static final int ALKYNYL_TYPE = 5;
    public static final int CARBON_TREE_TYPE = 6;
    public static final int HETERO_ARYL_TYPE = 7;
    public static final int HETERO_CYC_TYPE = 8;
    public static final int FUSED_HETERO_TYPE = 9;
    public static final int ANY_CYCLE_TYPE = 10;
    public static final int RING_SEGMENT_TYPE = 11;
    public static final int UNKNOWN_TYPE = 12;
    public static final int METAL_TYPE = 13;
    public static final int ALKALI_METAL_TYPE = 14;
    public static final int OTHER_METAL_TYPE = 15;
    public static final int TRANSITION_METAL_TYPE = 16;
    public static final int LANTHANIDE_TYPE = 17;
    public static final int ACTINIDE_TYPE = 18;
    public static final int ANYGROUP_TYPE = 19;
    public static final int HALOGEN_TYPE = 20;
    public static final int PROTECTING_TYPE = 21;
    public static final int HETERO_SUBSTITUTED_ALKYL_TYPE = 24;

    public static final int NUMBER_OF_TYPES = 22;

    /**
     * Groupings of type codes for callers that treat a family together: acyclic carbon chains,
     * full rings, and metals.
     */
    public static final int[] ACYCLIC_CARBONS = { ALKYL_TYPE, ALKENYL_TYPE, ALKYNYL_TYPE };
    public static final int[] CYCLIC_GROUPS = { ARYL_TYPE, CYCLO_ALKYL_TYPE, HETERO_ARYL_TYPE, HETERO_CYC_TYPE, FUSED_HETERO_TYPE };
    public static final int[] METALLIC_GROUPS = { ACTINIDE_TYPE, ALKALI_METAL_TYPE, LANTHANIDE_TYPE, METAL_TYPE, TRANSITION_METAL_TYPE, OTHER_METAL_TYPE };


    /**
     * Maps every synonym to its type code, e.g. both "alkyl" and "chk" to 1. Sets not registered
     * in the static block, such as haloalkyl or hydroxyalkyl, have no entry, so
     * getHomologyTypeIndex gives -1 for them.
     */
    private static final Map<String, Integer> homologyGroupTypeMap;

    static {
        Map<String, Integer> homologyGroupTypeMapCollector = new HashMap<String, Integer>();
        addGroupToMap(homologyGroupTypeMapCollector, ALKYL, ALKYL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, HETERO_SUBSTITUTED_ALKYL, HETERO_SUBSTITUTED_ALKYL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, ARYL, ARYL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, CYCLO_ALKYL, CYCLO_ALKYL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, ALKENYL, ALKENYL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, ALKYNYL, ALKYNYL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, CARBON_TREE, CARBON_TREE_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, HETERO_ARYL, HETERO_ARYL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, HETERO_CYC, HETERO_CYC_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, FUSED_HETERO, FUSED_HETERO_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, ANY_CYCLE, ANY_CYCLE_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, RING_SEGMENT, RING_SEGMENT_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, UNKNOWN, UNKNOWN_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, METAL, METAL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, ALKALI_METAL, ALKALI_METAL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, OTHER_METAL, OTHER_METAL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, TRANSITION_METAL, TRANSITION_METAL_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, LANTHANIDE, LANTHANIDE_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, ACTINIDE, ACTINIDE_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, ANYATOM, ANYATOM_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, ANYGROUP, ANYGROUP_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, HALOGEN, HALOGEN_TYPE);
        addGroupToMap(homologyGroupTypeMapCollector, PROTECTING, PROTECTING_TYPE);
        // Wrapped as unmodifiable so the shared map cannot change after class initialisation.
        homologyGroupTypeMap = Collections.unmodifiableMap(homologyGroupTypeMapCollector);
    }

    //~ Constructors ---------------------------------------------------------------------------------------------------

    private HomologyConstants() {
        // Throwing rather than leaving the body empty also blocks instantiation through
        // reflection.
        throw new AssertionError("HomologyConstants is not allowed to be instantiated.");
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public static String getAliasStr(String homologyName, int rgID) {
        // A null name yields an empty alias instead of a string containing "null".
        if (homologyName == null) {
            return "";
        }
        // For example ("alkyl", 3) gives "alkyl (R3)", the form aliasToHomology parses back.
        return homologyName + " (R" + rgID + ")";
    }

    /**
     * conversion from alias string to homology name
     * @param aliasStr the alias string to get the actual homology name from
     * @return the homology name without the R-group id which is placed at the end of the alias string,
     * if there is no homology group in the alias string null is returned
     */
    public static String aliasToHomology(String aliasStr) {
        if(aliasStr == null){
            return null;
        }
        // Everything before the last space is taken as the name, so inner spaces survive: "hetero
        // aryl (R2)" gives "hetero aryl", which normalises to "heteroaryl" and is accepted. An
        // alias with no space, such as "alkyl", gives null.
        int pos = aliasStr.lastIndexOf(' ');
        if(pos < 0){
            return null;
        }
        final String subStr = aliasStr.substring(0, pos);
        // The name is returned as written, not normalised; the convertible check may trigger the
        // one-time directory read.
        if(!isConvertibleHomology(subStr) && !isHandledHomology(subStr)){
            return null;
        }
        return subStr;
    }
    
    /**
     * Checks if alias is that of a homology r atom.
     * Can not handle homologies in rgroup.
     * @param atom an atom
     * @return true iff the atom's atomic number is 134 and its alias starts with a homology name
     * followed by a space
     */
    public static boolean isHomologyRAtom(MolAtom atom){
        // Only R-group atoms with an alias qualify; other pseudo atoms return false even when
        // their alias names a homology.
        if (atom.getAliasstr() != null && atom.getAtno() == MolAtom.RGROUP) {
            return aliasToHomology(atom.getAliasstr()) != null;
        }
        return false;
    }

    /**
     * A null alias is never convertible and never triggers the directory read.
     */
    public static boolean isConvertibleHomology(String alias) {
        if (alias == null) {
            return false;
        }
        final String uniformAlias = getUniformAlias(alias);
        // Built-in converted names are tried first, so the file system is consulted only when no
        // built-in set matches.
        for (Set<String> convHomology : convertedHomologies) {
            if (convHomology.contains(uniformAlias)) {
                return true;
            }
        }
        if (homologiesInDir == null) {
            getHomologiesInDir();
        }
        return homologiesInDir.contains(uniformAlias);
    }

    private static void getHomologiesInDir() {
        homologiesInDir = new HashSet<String>();
        // A missing dot file, or a path that File.list cannot list (it returns null for a
        // non-directory or I/O error), leaves homologiesInDir empty, so no extra convertible names
        // exist.
        File dir = DotfileUtil.getDotFile(convDefPath);
        if (dir == null) {
            return;
        }
        final String[] files = dir.list();
        if (files == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        for (String f : files) {
            // Only names with exactly one dot and extension "mrv" count: "foo.mrv" adds "foo",
            // while "a.b.mrv" or "foo.MRV" is skipped. Base names are added as written.
            String[] name = f.split("\\.");
            if (name.length != 2 || !name[1].equals("mrv")) {
                continue;
            }
            names.add(name[0]);
        }
        homologiesInDir.addAll(names);
    }

    /**
     *
     * @param alias the alias that designates the homology group to be checked
     * @return whether homology is handle by the homology rule based homology enumeration
     */
    public static boolean isHandledHomology(String alias) {
        if (alias == null) {
            return false;
        }
        // Matches when any handled synonym set contains the normalised alias, e.g. "Cyclo Alkyl"
        // becomes "cycloalkyl".
        for (Set<String> handledHomology : handledHomologies) {
            if (handledHomology.contains(getUniformAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHomology(String alias) {
        if (alias == null) {
            return false;
        }
        // The handled check runs first, so the directory read in isConvertibleHomology happens
        // only for names it does not recognise.
        return isHandledHomology(alias) || isConvertibleHomology(alias);
    }

    /**
     * checking whether a homology substitute at most one atom when projecting it down
     *
     * @param alias the alias that designates a homology group
     * @return whether given homologyName describes a homology which projects down to a single atom at most
     */
    public static boolean isAtomicHomology(String alias) {
        if (alias == null) {
            return false;
        }
        // True for halogen, anyatom and the metal families; e.g. "Hal" normalises to "hal" and
        // matches.
        return atomicHomologies.contains(getUniformAlias(alias));
    }

    /**
     *
     * @param alias the alias that designates a homology group
     * @return whether given homologyName stands for disconnected atoms, that are metallic
     */
    public static boolean isMetallicHomology(String alias) {
        if (alias == null) {
            return false;
        }
        return metallicHomologies.contains(getUniformAlias(alias));
    }

    /**
     * Checks if a homology group is a ring.
     *
     * @param pseudoStr pseudo string to be checked
     * @return whether the pseudoStr refers to a full ring
     */
    public static boolean isFullCyclicHomology(String pseudoStr) {
        if(pseudoStr == null){
            return false;
        }
        // Ring segments are not full rings and are excluded here; isCyclicHomology adds them.
        return isCycloAlkyl(pseudoStr) || isAryl(pseudoStr) || isHeteroAryl(pseudoStr) || isAliphaticHeteroCyclyl(pseudoStr) || isFusedHetero(pseudoStr) || isAnyCycle(pseudoStr);
    }

    /**
     * Checks if a homology group is a ring or ring segment.
     *
     * @param pseudoStr pseudo string to be checked
     * @return whether the pseudoStr refers to a full ring or ring segment
     */
    public static boolean isCyclicHomology(String pseudoStr){
        if(pseudoStr == null){
            return false;
        }
        return isFullCyclicHomology(pseudoStr) || isRingSegment(pseudoStr);
    }

    public static boolean isAromaticHomology(String pseudoStr) {
        if (pseudoStr == null) {
            return false;
        }
        // Only carboaryl and heteromonoaryl synonyms count; fused heterocycles and anyring do not.
        return isAryl(pseudoStr) || isHeteroAryl(pseudoStr);
    }

    /**
     *
     * @param alias refers to any pseudo atom string
     * @return whether the homology is an acceptable query but needs atom substitution when in product
     */
    public static boolean isTranslatedToHomology(String alias){
        if (alias == null) {
            return false;
        }
        // For example "Any Group" normalises to "anygroup" and returns true.
        return translatedToHomology.contains(getUniformAlias(alias));
    }

    private static boolean hasRgMolHomology(RgMolecule target) {
        // The root is checked first, then every member of every R-group, stopping at the first
        // hit.
        if (hasMolHomology(target.getRoot())) {
            return true;
        }
        for (int i = 0, rgroupCount = target.getRgroupCount(); i < rgroupCount; ++i) {
            for (int j = 0, rgroupMemberCount = target.getRgroupMemberCount(i); j < rgroupMemberCount; ++j) {
                if (hasMolHomology(target.getRgroupMember(i, j))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasMolHomology(Molecule target) {
        if (target == null) {
            return false;
        }
        for (int i = 0; i < target.getAtomCount(); ++i) {
            MolAtom atom = target.getAtom(i);
            String alias = atom.getAliasstr();
            // An atom counts only if it is pseudo, its alias names any homology, and SelectionUtil
            // reports it selected; unselected homology atoms are ignored.
            if (atom.isPseudo() && alias != null && isHomology(alias)) {
                if (SelectionUtil.isSelected(atom)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containsHomology(Molecule target) {
        if (target == null) {
            return false;
        }
        // An RgMolecule needs its R-group members searched as well as its root.
        if (target instanceof RgMolecule) {
            return hasRgMolHomology((RgMolecule) target);
        } else {
            return hasMolHomology(target);
        }
    }

    public static boolean isAlkyl(String pseudoStr) {
        // These single-family predicates do no null check of their own; a null alias passes
        // unchanged through getUniformAlias to the set's contains.
        return ALKYL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isHeteroSubstitutedAlkyl(String pseudoStr) {
        return HETERO_SUBSTITUTED_ALKYL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isAryl(String pseudoStr) {
        return ARYL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isCycloAlkyl(String pseudoStr) {
        return CYCLO_ALKYL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isAlkenyl(String pseudoStr) {
        return ALKENYL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isAlkynyl(String pseudoStr) {
        return ALKYNYL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isCarbonTree(String pseudoStr) {
        return CARBON_TREE.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isHeteroAryl(String pseudoStr) {
        return HETERO_ARYL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isAliphaticHeteroCyclyl(String pseudoStr) {
        return HETERO_CYC.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isFusedHetero(String pseudoStr) {
        return FUSED_HETERO.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isAnyCycle(String pseudoStr) {
        return ANY_CYCLE.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isRingSegment(String pseudoStr) {
        return RING_SEGMENT.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isUnknown(String pseudoStr) {
        return UNKNOWN.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isMetal(String pseudoStr) {
        return METAL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isAlkaliMetal(String pseudoStr) {
        return ALKALI_METAL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isOtherMetal(String pseudoStr) {
        return OTHER_METAL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isTransitionMetal(String pseudoStr) {
        return TRANSITION_METAL.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isLanthanide(String pseudoStr) {
        return LANTHANIDE.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isActinide(String pseudoStr) {
        return ACTINIDE.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isAnyAtom(String pseudoStr) {
        return ANYATOM.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isAnyGroup(String pseudoStr) {
        return ANYGROUP.contains(getUniformAlias(pseudoStr));
    }

    public static boolean isProtecting(String hgName) {
        return PROTECTING.contains(getUniformAlias(hgName));
    }

    public static String getStandardHomologyName(String hgName) {
        final String lowerHgName = getUniformAlias(hgName);
        for (Set<String> groupName : handledHomologies) {
            if (groupName.contains(lowerHgName)) {
                // The first entry in insertion order is the standard name, e.g. "ARY" normalises
                // to "ary" and gives "carboaryl"; a name in no set comes back normalised.
                return groupName.iterator().next();
            }
        }
        for (Set<String> groupName : convertedHomologies) {
            if (groupName.contains(lowerHgName)) {
                return groupName.iterator().next();
            }
        }
        return lowerHgName;
    }

    public static Set<String> getAlternativeHomologyNames(String hgName) {
        final String lowerHgName = getUniformAlias(hgName);
        for (Set<String> groupName : handledHomologies) {
            if (groupName.contains(lowerHgName)) {
                // Known names return the shared immutable synonym set itself, so callers must not
                // modify it; unknown names get a new mutable set holding only the normalised name.
                return groupName;
            }
        }
        for (Set<String> groupName : convertedHomologies) {
            if (groupName.contains(lowerHgName)) {
                return groupName;
            }
        }
        Set<String> ret = new HashSet<String>();
        ret.add(lowerHgName);
        return ret;
    }

    /**
     * converts a pseudo atom alias to a more uniform format,
     * removes spaces and transforms to lowercase
     */
    static String getUniformAlias(String alias) {
        if (alias == null) {
            return alias;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(alias.toLowerCase());
        // Deleting from the end keeps the earlier indices valid after each removal; e.g. "Hetero
        // Aryl" becomes "heteroaryl". Only the space character is removed, not tabs.
        for (int index = sb.length() - 1; index >= 0; --index) {
            if (sb.charAt(index) == ' ') {
                sb.deleteCharAt(index);
            }
        }
        return sb.toString();
    }

    /**
     * checks if a query contains a pseudo atom with a convertible homology name
     * that has no equal translation property
     * @param query the query to check
     * @return whether the query contains such a convertible homology
     */
    public static boolean containsQueryConvertibleHomology(Molecule query) {
        final MoleculeGraph union = query.getGraphUnion();
        for (int i = 0, n = union.getAtomCount(); i < n; ++i) {
            final MolAtom atom = union.getAtom(i);
            // Atoms with an equal translation property are skipped even when their alias is
            // convertible.
            if (atom.isPseudo() && !HomologyConversionUtil.hasEqualTranslationProperty(atom) && isConvertibleHomology(atom.getAliasstr())) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param mol molecule to be investigated
     * @return whether mol contains a Homology R Atom
     * @see HomologyConstants#isHomologyRAtom(MolAtom)
     */
    public static boolean hasHomologyRAtom(Molecule mol) {
        for (int i = 0, n = mol.getGraphUnion().getAtomCount(); i < n; ++i) {
            // Returns true at the first atom accepted by isHomologyRAtom.
            if (isHomologyRAtom(mol.getAtom(i))) {
                return true;
            }
        }
        return false;
    }

    private static void addGroupToMap(Map<String, Integer> map, Set<String> hgs, Integer type) {
        for(String homology: hgs) {
            // If a name appeared in two sets, the later call in the static block would decide its
            // type.
            map.put(homology, type);
        }
    }


    /**
     * Returns the homology type index of the given alias, or -1 if the alias is not a known homology type.
     */
    public static int getHomologyTypeIndex(String alias) {
        // alias must not be null, since toLowerCase is called on it directly. Example: "Hetero
        // Aryl" gives key "heteroaryl" and type 7.
        String key = getUniformAlias(alias.toLowerCase());
        if (homologyGroupTypeMap.containsKey(key)) {
            return homologyGroupTypeMap.get(key);
        } else {
            return -1;
        }
    }

    /**
     * Checks whether a pseudo ring atom holds a homology which is not supported in rings:
     * all homologies except atomic ones, ringsegment, anygroup, unknown and those having
     * an equal translation property
     * @param atom     atom to be investigated
     * @param isRingAtom whether the atom is in a ring
     * @return whether the homology of the ring atom is not supported
     */
    public static boolean isHomologyNotSupportedInRing(MolAtom atom, boolean isRingAtom) {
        final String alias = atom.getAliasstr();
        // Non-ring atoms, non-pseudo atoms and non-homology aliases are always supported. Example:
        // a pseudo ring atom "alkyl" without an equal translation property is unsupported, whereas
        // "halogen" (atomic) or "ringsegment" is allowed.
        if (atom.isPseudo() && isRingAtom && isHomology(alias)) {
            if (!isAtomicHomology(alias) && !isRingSegment(alias) && !isAnyGroup(alias) && !isUnknown(alias) && !HomologyConversionUtil.hasEqualTranslationProperty(atom)) {
                return true;
            }
        }
        return false;
    }

    public static Set<String> getHandledHomologyNames() {
        // Builds a new mutable union of all handled synonyms on each call, so callers may change
        // it freely.
        Set<String> handledHomologyNames = Sets.newHashSet();
        for(Set<String> handledHomologyArray : handledHomologies) {
            handledHomologyNames.addAll(handledHomologyArray);
        }
        return handledHomologyNames;
    }

    public static Set<String> getConvertedHomologyNames() {
        // Builds a new mutable union of all converted synonyms on each call; it does not include
        // the .mrv directory names.
        Set<String> convertedHomologyNames = Sets.newHashSet();
        for(Set<String> convertedHomologyArray : convertedHomologies) {
            convertedHomologyNames.addAll(convertedHomologyArray);
        }
        return convertedHomologyNames;
    }
    //~ Static variables/initializers ----------------------------------------------------------------------------------

    public static final String enumDefPath = "homology/enumeration_only";
    /**
     * homologies defined by the .mrv files in this directory are convertible;
     * the list of files is read only once
     */
    public static final String convDefPath = "homology/user_def_groups";

    /**
     * Equal to the first entry of the protecting synonym set, so it is that homology's standard
     * name.
     */
    public static final String protectingName = "protecting";
}
