package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.enumeration.ExpansionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.search.util.rgmol.RgroupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checker for detecting errors in R-group references:
 * missing R-group is referenced by another R-group
 * unused R-group definition
 * circular references between R-group definitions (cycle or self-reference)
 */
@CheckerInfo(
    name = "R-group Reference Error Checker",
    localMenuName = "R-group Reference Error",
    description = "Detects molecules containing R-group reference errors",
    noErrorMessage = "No invalid R-group reference found",
    oneErrorMessage = "R-group has reference error",
    moreErrorMessage = "R-groups have reference errors",
    severity = CheckerSeverity.ERROR,
    actionStringToken = "rgroupreferenceerror",
    editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.RgroupReferenceErrorCheckerEditor",
    helpText = "Checker detects missing or inconsistent R-group references <table>" +
        "<tr><td>&loz; Unused R-group</td><td>&loz; Missing R-group</td><td>&loz; Circular reference</td></tr>"
)
@Deprecated
@SuppressWarnings({"deprecation"})
public class RgroupReferenceErrorChecker extends AbstractStructureChecker {

    // These aliases are the keys read by the map constructor and used for persistence. They differ
    // from the public PROPERTY_KEY_SEARCH_* keys, which name the property change events.
    private static final String PROPERTY_KEY_CIRCULAR_REFERENCE = "circularReference";
    private static final String PROPERTY_KEY_MISSING_RGROUP = "missingRgroup";
    private static final String PROPERTY_KEY_UNUSED_RGROUP = "unusedRgroup";

    /**
     * Search unused R-groups - detects R-groups not used in structure
     *
     * @deprecated use PROPERTY_KEY_SEARCH_UNUSED_RGROUP instead
     */
    @Deprecated
    public static final String PROPERTY_KEY_SEARCH_MISSING_RATOM = "searchMissingRatom";

    /**
     * Search unused R-groups - detects R-groups not used in structure
     */
    public static final String PROPERTY_KEY_SEARCH_UNUSED_RGROUP = "searchUnusedRgroup";

    /**
     * Search missing R-groups - detects references to R-groups not defined in
     * the structure
     */
    public static final String PROPERTY_KEY_SEARCH_MISSING_RGROUP = "searchMissingRgroup";

    /**
     * Self-reference - detects R-groups referencing to themselves (e.g. R1
     * defines R1); the same as {@link #PROPERTY_KEY_SEARCH_CIRCULAR_REFERENCE}
     *
     * @deprecated use PROPERTY_KEY_SEARCH_CIRCULAR_REFERENCE instead
     */
    @Deprecated
    public static final String PROPERTY_KEY_SEARCH_SELF_REFERENCE = "searchSelfReference";

    /**
     * Circular reference search - detects circular reference chains between
     * R-group definitions and self-referencing as well
     */
    public static final String PROPERTY_KEY_SEARCH_CIRCULAR_REFERENCE = "searchCircularReference";

    /**
     * Search unused R-groups - detects R-groups not used in structure
     */
    @Persistent(alias = PROPERTY_KEY_UNUSED_RGROUP)
    private boolean searchUnusedRgroup = true;

    /**
     * Search missing R-groups - detects references to R-groups not defined in
     * the structure
     */
    @Persistent(alias = PROPERTY_KEY_MISSING_RGROUP)
    private boolean searchMissingRgroup = true;

    /**
     * Circular reference search - detects circular reference chains between
     * R-group definitions and self-referencing as well
     */
    @Persistent(alias = PROPERTY_KEY_CIRCULAR_REFERENCE)
    private boolean searchCircularReference = true;

    /**
     * Constructs a default {@link RgroupReferenceErrorChecker}. By default (representing the most
     * strict error checking rules) it is turned on validation of any R-group
     * errors (unused/missing R-groups, circular references).
     */
    public RgroupReferenceErrorChecker() {
        super(StructureCheckerErrorType.RGROUP_REFERENCE_ERROR);
    }

    /**
     * Constructs an {@link RgroupReferenceErrorChecker} with parameters given as key-value pairs.<br>
     * Checking rules are turned on/off via Strings:
     * "{@value #PROPERTY_KEY_UNUSED_RGROUP}" etc. They can be set to "true" or "false".
     *
     * @param params key-value pairs of parameters
     */
    public RgroupReferenceErrorChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.RGROUP_REFERENCE_ERROR);

        // A key absent from the map gives parseBoolean(null), which is false. So this constructor
        // turns off every rule not explicitly set to "true", whereas the default constructor turns
        // all three on.
        this.searchUnusedRgroup = Boolean.parseBoolean(params.get(PROPERTY_KEY_UNUSED_RGROUP));
        this.searchMissingRgroup = Boolean.parseBoolean(params.get(PROPERTY_KEY_MISSING_RGROUP));
        this.searchCircularReference = Boolean.parseBoolean(
            params.get(PROPERTY_KEY_CIRCULAR_REFERENCE)
        );
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // With all three rules off, the R-group collection is skipped entirely.
        if (!searchMissingRgroup && !searchCircularReference && !searchUnusedRgroup) {
            return null;
        }

        Collection<RgroupInfo> rgroups = RgroupInfo.collectRgroups(molecule);
        // A null collection is treated as nothing to check.
        if (rgroups == null) {
            return null;
        }

        List<MolAtom> atoms = new ArrayList<>();
        List<MolBond> bonds = new ArrayList<>();

        // missing RgroupS
        if (searchMissingRgroup) {
            for (RgroupInfo rgroup : rgroups) {
                // A positive id with no members is referenced but never defined. Every R-atom
                // referring to it is highlighted, and the group is marked invalid only when it has
                // at least one such atom.
                if (rgroup.getId() > 0 && rgroup.getMembers().isEmpty()) {
                    for (MolAtom atom : rgroup.getAtoms()) {
                        atoms.add(atom);
                        rgroup.setValid(false);
                    }
                }
            }
        }

        // unused RgroupS
        if (searchUnusedRgroup && molecule instanceof RgMolecule) {
            RgMolecule rgMol = (RgMolecule) molecule;
            Set<Integer> usedRgIndexes = ExpansionUtil.getReferencedRgroupIndexes(rgMol);
            // Equal counts are taken to mean every definition is referenced, so the per-group scan
            // is skipped.
            if (usedRgIndexes.size() != rgMol.getRgroupCount()) {
                for (RgroupInfo rgroup : rgroups) {
                    // Ids are mapped to definition indexes because the referenced set holds
                    // indexes, not ids.
                    int rgIndex = rgMol.findRgroupIndex(rgroup.getId());
                    if (rgIndex >= 0 && !usedRgIndexes.contains(rgIndex)) {
                        rgroup.setValid(false);
                        for (Molecule member : rgroup.getMembers()) {
                            for (int i = 0; i < member.getAtomCount(); i++) {
                                // An unused definition is highlighted through every atom of every
                                // one of its members.
                                atoms.add(member.getAtom(i));
                            }
                        }
                    }
                }
            }
        }

        // circular references, self-references included
        if (searchCircularReference) {
            for (RgroupInfo rgroup : rgroups) {
                if (rgroup.getId() > 0) {
                    // Only the first parent that closes a cycle is needed; the break keeps the
                    // group's atoms from being added once per offending parent.
                    for (RgroupInfo parentRgroup : rgroup.getParentRgroups()) {
                        if (parentRgroup != null) {
                            // A fresh visited set per parent keeps one search from hiding a cycle
                            // reachable through another parent.
                            if (
                                CircularRGroupReferenceChecker.findReference(
                                    rgroup,
                                    parentRgroup,
                                    new HashSet<>()
                                )
                            ) {
                                atoms.addAll(rgroup.getAtoms());
                                rgroup.setValid(false);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Only highlighted atoms decide whether a result is returned; the bonds list is never
        // filled here. The reported count is the number of invalid R-group ids, not atoms, so one
        // group flagged by several rules counts once.
        if (!atoms.isEmpty()) {
            List<Integer> rgroupIds = RgroupInfo.collectInvalidRgroupIds(rgroups);
            return new RgroupCheckerResult(
                this,
                StructureCheckerErrorType.RGROUP_REFERENCE_ERROR,
                atoms,
                bonds,
                rgroupIds,
                molecule,
                getErrorDescription(rgroupIds.size()),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon(),
                rgroupIds.size()
            );
        }
        return null;
    }

    /**
     * @deprecated use isSearchUnusedRgroup instead
     */
    @Deprecated
    public boolean isSearchMissingRatom() {
        // Deprecated alias; the "missing R-atom" name maps to the unused R-group rule.
        return isSearchUnusedRgroup();
    }

    /**
     * Get whether checker searches for unused R-group definitions
     *
     * @return true if unused R-groups are detected else false
     */
    public boolean isSearchUnusedRgroup() {
        return searchUnusedRgroup;
    }

    /**
     * Get whether checker searches for missing R-group used somewhere in the
     * structure
     *
     * @return true if missing R-groups are detected else false
     */
    public boolean isSearchMissingRgroup() {
        return searchMissingRgroup;
    }

    /**
     * @deprecated use isSearchCircularReference instead
     */
    @Deprecated
    public boolean isSearchSelfReference() {
        // Deprecated alias; self-references are covered by the circular reference search.
        return isSearchCircularReference();
    }

    /**
     * Get whether checker searches for self references of R-group definitions
     *
     * @return true if circular references are detected else false
     */
    public boolean isSearchCircularReference() {
        return searchCircularReference;
    }

    /**
     * Set whether checker searches for unused R-group definitions
     *
     * @param searchMissingRatom true to DETECT invalid R-group references
     * @deprecated use setSearchUnusedRgroup instead
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public void setSearchMissingRatom(boolean searchMissingRatom) {
        setSearchUnusedRgroup(searchMissingRatom);
    }

    /**
     * Set whether checker searches for unused R-group definitions
     *
     * @param searchUnusedRgroup true to DETECT invalid R-group references
     */
    public void setSearchUnusedRgroup(boolean searchUnusedRgroup) {
        // The old value is captured before assignment so listeners get both values.
        // PropertyChangeSupport fires nothing when they are equal.
        boolean wasSearchUnusedRgroup = this.searchUnusedRgroup;
        this.searchUnusedRgroup = searchUnusedRgroup;
        propertyChangeSupport.firePropertyChange(
            PROPERTY_KEY_SEARCH_UNUSED_RGROUP,
            wasSearchUnusedRgroup,
            searchUnusedRgroup
        );
    }

    /**
     * Set whether checker searches for missing R-groups used somewhere in the
     * structure (but not defined anywhere)
     *
     * @param searchMissingRgroup true to DETECT invalid R-group references
     */
    public void setSearchMissingRgroup(boolean searchMissingRgroup) {
        // The old value is kept for the change event, which uses the public key rather than the
        // persistence alias.
        boolean wasSearchMissingRgroup = this.searchMissingRgroup;
        this.searchMissingRgroup = searchMissingRgroup;
        propertyChangeSupport.firePropertyChange(
            PROPERTY_KEY_SEARCH_MISSING_RGROUP,
            wasSearchMissingRgroup,
            searchMissingRgroup
        );
    }

    /**
     * @deprecated use setSearchCircularReference instead
     */
    @Deprecated
    public void setSearchSelfReference(boolean selfReference) {
        setSearchCircularReference(selfReference);
    }

    /**
     * Set whether checker searches for self references of R-group definitions
     *
     * @param searchCircularReference true to DETECT invalid R-group references
     */
    public void setSearchCircularReference(boolean searchCircularReference) {
        // The old value is kept for the change event, which uses the public key rather than the
        // persistence alias.
        boolean wasSearchCircularReference = this.searchCircularReference;
        this.searchCircularReference = searchCircularReference;
        propertyChangeSupport.firePropertyChange(
            PROPERTY_KEY_SEARCH_CIRCULAR_REFERENCE,
            wasSearchCircularReference,
            searchCircularReference
        );
    }

    /* (non-Javadoc)
     * @see beldetia.checkers.AbstractStructureChecker#expandMolecule(beldetia.struc.Molecule, java.util.Map, java.util.Map)
     */
    @Override
    protected Molecule expandMolecule(Molecule cleanedMol, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        // The molecule is returned unexpanded, so result atoms already belong to the checked
        // molecule. That is why convertResult has nothing to map.
        return cleanedMol; // checked without expansion
    } // expandMolecule

    /* (non-Javadoc)
     * @see beldetia.checkers.AbstractStructureChecker#convertResult(beldetia.struc.Molecule, beldetia.struc.Molecule, beldetia.checkers.result.StructureCheckerResult, java.util.Map, java.util.Map)
     */
    @Override
    protected void convertResult(Molecule testedMol, Molecule workMol, StructureCheckerResult result, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        // we've never expanded the molecule -> no result conversion
    } // convertResult

}
