/*
 * Builds a reduced R-group molecule from a selection of fragment members, counts its expansions,
 * and enumerates structures from it. createSelectionTruncatedMolecule gathers the selected
 * R-groups plus every R-group owning a fragment that references one of them, copies the scaffold,
 * adds the chosen members in full and the other referring fragments in contracted form, then tags
 * the scaffold atoms with a property. executeEnumeration runs the Markush enumeration plugin on
 * such a molecule, re-cleans each result while keeping the tagged atoms fixed, and strips the
 * tags. The tags must therefore be set before enumeration and are gone from returned structures.
 */
package com.beldetia.markush.util;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.common.util.IntVector;
import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.enumeration.ExpansionCounter;
import beldetia.enumeration.ExpansionException;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgroupBridgeId;

import com.beldetia.markush.model.FragmentModel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for handling structure data of enumeration results.
 */
public class SelectionEnumerator {

    private static final Logger LOGGER = Logger.getLogger(SelectionEnumerator.class.getName());

    /**
     * Only the presence of this key is tested, so the empty value stored by markScaffoldAtoms is
     * enough.
     */
    private static final String PROP_SCAFFOLD_MARK = "scaffold_mark";

    /**
     * Collects the indexes of tagged atoms and hands them to Cleaner.partialClean as the atoms to
     * keep in place.
     */
    private static void partialClean(Molecule molecule) {
        IntVector fixAtomIndexes = new IntVector();
        for(int i = 0; i < molecule.getAtomCount(); i++) {
            if(molecule.getAtom(i).containsPropertyKey(PROP_SCAFFOLD_MARK)) {
                fixAtomIndexes.add(i);
            }
        }
        Cleaner.partialClean(molecule, 2, fixAtomIndexes.toArray(), null);
    }
    
    //in order to find the scaffold part after the enumeration, marking them using a property is required
    private static void markScaffoldAtoms(RgMolecule rgMol) {
        // Only atoms of the root are tagged, so R-group member atoms carry no mark.
        for(MolAtom atom : rgMol.getRoot().getAtomArray()) {
            atom.putProperty(PROP_SCAFFOLD_MARK, "");
        }
    } 
    
    /**
     * Called for every enumerated structure, whether or not it was re-cleaned.
     */
    private static void removeScaffoldMarks(Molecule molecule) {
        for(MolAtom atom : molecule.getAtomArray()) {
            atom.removeProperty(PROP_SCAFFOLD_MARK);
        }
    }

    /**
     * Creates a truncated RgMolecule containing the R-group members specified by the given map argument.
     * Unselected fragments that refer to the selected R-groups are added in contracted form.
     * 
     * @param fragmentModel the original fragment model
     * @param selectionMap the truncation data: the keys are Rgroup identifiers, and the values are the indices of the members to preserve in the truncated molecule. 
     * @return the truncated RgMolecule containing selected fragments
     */
    public static RgMolecule createSelectionTruncatedMolecule(FragmentModel fragmentModel, Map<Integer, int[]> selectionMap) {
        // Starts from each selected id; for a bridge, both R-groups it connects are added as well.
        Set<Integer> parentRGroupIds = new HashSet<>();
        for (int rgId : selectionMap.keySet()) {
            addParentRGroup(fragmentModel, parentRGroupIds, rgId);
        }
        Set<Molecule> parentFragments = new HashSet<>();
        Map<Molecule, Integer> rGroupMap = new HashMap<>();
        boolean newFragmentsAdded;
        // Repeats full scans until one adds nothing, so chains of references are followed: if R1
        // is selected and an R2 member contains R1, R2 becomes a parent, and an R3 member
        // containing R2 is found in the same or a later pass. It ends because parentFragments only
        // grows.
        do {
            newFragmentsAdded = false;
            for (int rgId : fragmentModel.getRGroupIdSet()) {
                for (Molecule mol : fragmentModel.getFragments(rgId)) {
                    Set<Integer> rGroupIds = RgMoleculeUtils.collectRGroupIds(mol);
                    rGroupIds.retainAll(parentRGroupIds);
                    // add returns false for a fragment already seen, so each fragment is recorded
                    // once and only real growth keeps the loop going.
                    if (!rGroupIds.isEmpty() && parentFragments.add(mol)) {
                        newFragmentsAdded = true;
                        // Remembers the owning R-group, needed later for the alias and for adding
                        // the member back.
                        rGroupMap.put(mol, rgId);
                        addParentRGroup(fragmentModel, parentRGroupIds, rgId);
                    }
                }
            }
        } while (newFragmentsAdded);
        
        RgMolecule resultMolecule = new RgMolecule();
        resultMolecule.setRoot(fragmentModel.getScaffold().clone());
        // Selection keys absent from the model's R-group id set are ignored.
        for (int rgId : fragmentModel.getRGroupIdSet()) {
            int[] selectedIndexes = selectionMap.get(rgId);
            if (selectedIndexes != null) {
                for (int index : selectedIndexes) {
                    Molecule currentMol = fragmentModel.getFragments(rgId).get(index);
                    addRGroupMember(fragmentModel, resultMolecule, rgId, currentMol);
                    // Removing a selected fragment keeps it from also being added again in
                    // contracted form below.
                    parentFragments.remove(currentMol);
                }
            }
        }
        for (Molecule fragment : parentFragments) {
            // The alias is the owning R-group's display name, escaped with
            // AbstractTeXDocument.escape.
            String aliasStr = AbstractTeXDocument.escape(fragmentModel.getDisplayName(rGroupMap.get(fragment)));
            Molecule newFragment = FragmentContractor.contract(fragment, parentRGroupIds, aliasStr, fragmentModel.getBridgeIds());
            addRGroupMember(fragmentModel, resultMolecule, rGroupMap.get(fragment), newFragment);
        }
        // These tags let partialClean in executeEnumeration find the scaffold atoms in each
        // result.
        markScaffoldAtoms(resultMolecule);
        return resultMolecule;
    }

    private static void addParentRGroup(FragmentModel model, Set<Integer> parentSet, int rgId) {
        if (model.isBridge(rgId)) {
            RgroupBridgeId bridgeId = model.getBridgeId(rgId);
            parentSet.add(bridgeId.getRgroupId1());
            parentSet.add(bridgeId.getRgroupId2());
        }
        parentSet.add(rgId);
    }

    /**
     * Bridge ids go in as bridge members, all others as ordinary R-group members; a clone of the
     * fragment is stored.
     */
    private static void addRGroupMember(FragmentModel fragModel, RgMolecule resultMol, int rgId, Molecule fragment) {
        if (fragModel.isBridge(rgId)) {
            RgroupBridgeId bridgeId = fragModel.getBridgeId(rgId);
            resultMol.addRgroupBridgeMember(bridgeId, fragment.clone());
        } else {
            resultMol.addRgroup(rgId, fragment.clone());
        }
    }

    private static MarkushEnumerationPlugin initPlugin(int limit) {
        MarkushEnumerationPlugin plugin = new MarkushEnumerationPlugin();
        plugin.setColoring(3);
        plugin.setMaxStructureCount(limit);
        plugin.setAlignScaffold(true);
        plugin.setEnumerateHomology(false);
        return plugin;
    }

    /**
     * Homology enumeration is off here as in initPlugin; the count comes back as a BigInteger
     * because member combinations multiply.
     */
    public static BigInteger calculateEnumerationCount(RgMolecule rgMolecule) throws ExpansionException {
        ExpansionCounter exp = new ExpansionCounter(rgMolecule);
        exp.setEnumerateHomology(false);
        return exp.countExpansionsLarge();
    }

    public static List<Molecule> executeEnumeration(RgMolecule mol, int limit, boolean random) {
        MarkushEnumerationPlugin plugin = initPlugin(limit);
        if(random) {
            plugin.setRandomEnumeration();
        }
        List<Molecule> result = new ArrayList<>();
        try {
            plugin.setMolecule(mol);
            plugin.run();
            // Reads structures until getNextStructure returns null.
            for (Molecule current = plugin.getNextStructure(); current != null; current = plugin.getNextStructure()) {
                // Coordinates are re-cleaned only when cleanUp returns true.
                if (FragmentContractor.cleanUp(current)) {
                    partialClean(current);
                    Fixer2D.fixStructure(current);
                }
                removeScaffoldMarks(current);
                result.add(current);
            }
        } catch (PluginException e) {
            LOGGER.log(Level.FINE,"Plugin failed.",e);
        } catch (IllegalArgumentException e) {
            LOGGER.log(Level.FINE,"Enumeration failed.", e);
        }
        return result;
    }
}
