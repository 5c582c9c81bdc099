/*
 * Returns a contracted copy of a fragment, in which each connected part of the non-preserved atoms
 * becomes one pseudo-atom. The kept atoms are attachment atoms and R-atoms whose R-group ID is in
 * the given set. contract first clones the fragment, expands single-bonded multicenter S-groups
 * and ungroups all S-groups. It then labels components by breadth-first search with the kept atoms
 * excluded, adds one pseudo-atom per component, re-creates each kept atom's outward bond on the
 * matching pseudo-atom, and deletes the original non-kept atoms. Where a direct bond would clash,
 * a marked temporary pseudo-atom is put in between, which cleanUp later removes.
 */
package com.beldetia.markush.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgroupBridgeId;
import beldetia.struc.sgroup.MulticenterSgroup;

import com.beldetia.search.util.MolBreadthFirstSearch;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The molecule fragment contractor replaces the connected components with pseudo-atoms while keeping the attachment
 * atoms and the given R-atoms unmodified.
 */
public final class FragmentContractor {

    /**
     * Property key that marks temporary pseudo-atoms, so cleanUp can find them; its value is
     * unused.
     */
    private static final String PROP_TEMPORARY_ATOM = "temp_atom";

    private FragmentContractor() {
    }

    /**
     * Contracts given molecule fragment.
     *
     * @param fragment       Fragment to contract
     * @param preservedRAtoms R-group IDs of the R-atoms to keep unmodified and use as anchor points
     * @param pseudoAtomLabel label for pseudo-atoms
     * @param bridgeIds BridgeId objects for the molecule
     * @return a contracted fragment. This method does not modify the original fragment
     */
    public static Molecule contract(Molecule fragment, Set<Integer> preservedRAtoms, String pseudoAtomLabel, Collection<RgroupBridgeId> bridgeIds) {
        Molecule resultMol = fragment.clone();

        transformMulticenterSGroups(resultMol);
        resultMol.ungroupSgroups();

        Set<MolAtom> preservedAtoms = collectPreservedAtoms(preservedRAtoms, resultMol);
        Map<MolAtom, Integer> componentMap = new HashMap<MolAtom, Integer>();
        int componentCount = findComponents(resultMol, preservedAtoms, componentMap);
        // Snapshot taken before the pseudo-atoms are added, so the removal loop below deletes only
        // original atoms and keeps the new pseudo-atoms.
        MolAtom[] origAtoms = resultMol.getAtomArray();

        MolAtom[] pseudoAtoms = new MolAtom[componentCount];
        for (int c = 0; c < componentCount; ++c)
            pseudoAtoms[c] = createPseudoAtom(resultMol, pseudoAtomLabel);

        for (MolAtom preservedAtom : preservedAtoms)
            for (MolBond origBond : preservedAtom.getBondArray()) {
                MolAtom otherAtom = origBond.getOtherAtom(preservedAtom);
                if (!preservedAtoms.contains(otherAtom)) {
                    // Every non-kept atom has a component index, because findComponents starts a
                    // search from each atom not yet labelled.
                    int compIndex = componentMap.get(otherAtom);
                    MolAtom pseudoAtom = pseudoAtoms[compIndex];
                    // True when the kept atom is already bonded to this pseudo-atom, for example
                    // when it had two bonds into the same component, as in a ring closure.
                    boolean parallelBonds = preservedAtom.getBondTo(pseudoAtom) != null;
                    boolean bridgedRAtoms = checkBridgedRAtoms(preservedAtom, pseudoAtom, bridgeIds);
                    if (parallelBonds || bridgedRAtoms) {
                        // Routes the bond through a new pseudo-atom bonded to the component's
                        // pseudo-atom, so no second bond is made between the same two atoms.
                        MolAtom tmpAtom = createTemporaryPseudoAtom(resultMol, pseudoAtom);
                        resultMol.add(origBond.cloneBond(preservedAtom, tmpAtom));
                    } else {
                        resultMol.add(origBond.cloneBond(preservedAtom, pseudoAtom));
                    }
                }
            }

        for (MolAtom atom : origAtoms) {
            if (!preservedAtoms.contains(atom)) {
                resultMol.removeAtom(atom);
            }
        }

        return resultMol;
    }

    /**
     * Tells whether the pseudo-atom already has an R-atom neighbour whose R-group ID is paired
     * with rAtom's ID in one of the bridge IDs; for a bridge (1, 2), an R1 atom and a pseudo-atom
     * already bonded to R2 give true.
     */
    private static boolean checkBridgedRAtoms(MolAtom rAtom, MolAtom pseudoAtom, Collection<RgroupBridgeId> bridgeIds) {
        int rgId = rAtom.getRgroup();
        for (RgroupBridgeId bridgeId : bridgeIds) {
            if (bridgeId.getRgroupId1() == rgId || bridgeId.getRgroupId2() == rgId) {
                int otherRgId = bridgeId.getRgroupId1() == rgId ? bridgeId.getRgroupId2() : bridgeId.getRgroupId1();
                for (MolAtom neighbor : pseudoAtom.getLigands()) {
                    if (neighbor.getAtno() == MolAtom.RGROUP && neighbor.getRgroup() == otherRgId) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * The temporary atom copies the pseudo-atom's alias and is joined to it by a single bond,
     * which is added before the kept atom's bond.
     */
    private static MolAtom createTemporaryPseudoAtom(Molecule mol, MolAtom origPseudoAtom) {
        MolAtom tmpAtom = createPseudoAtom(mol, origPseudoAtom.getAliasstr());
        tmpAtom.putProperty(PROP_TEMPORARY_ATOM, "");
        MolBond tmpBond = new MolBond(origPseudoAtom, tmpAtom, MolBond.SINGLE);
        mol.add(tmpBond);
        return tmpAtom;
    }

    /**
     * Removes the temporary pseudo-atoms added by the contract method, bonding their two neighbours directly where
     * they are not bonded yet.
     *
     * @param mol molecule to restore
     * @return whether the molecule was modified
     */
    public static boolean cleanUp(Molecule mol) {
        boolean modified = false;
        for (MolAtom atom : mol.getAtomArray()) {
            // Only marked atoms with exactly two bonds are handled; for those made by contract,
            // ligand 0 is the component pseudo-atom and ligand 1 the kept atom.
            if (atom.getAtno() == MolAtom.PSEUDO && atom.containsPropertyKey(PROP_TEMPORARY_ATOM) && atom.getBondCount() == 2) {
                MolAtom pseudoAtom = atom.getLigand(0);
                MolAtom otherAtom = atom.getLigand(1);
                // A direct bond is added only when the two neighbours differ and are not yet
                // bonded; the cloned bond 1 keeps the kept atom's original bond type.
                if (otherAtom != pseudoAtom && otherAtom.getBondTo(pseudoAtom) == null) {
                    MolBond otherBond = atom.getBond(1);
                    mol.add(otherBond.cloneBond(pseudoAtom, otherAtom));
                }
                mol.removeAtom(atom);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Fills componentMap with a 0-based component index for each non-kept atom and returns the
     * number of components; for A-B-R1-C with R1 kept, A and B get 0 and C gets 1, giving 2.
     */
    private static int findComponents(Molecule resultMol, Set<MolAtom> preservedAtoms, Map<MolAtom, Integer> componentMap) {
        MolBreadthFirstSearch bfs = new MolBreadthFirstSearch(resultMol);
        for (MolAtom preservedAtom : preservedAtoms)
            bfs.exclude(preservedAtom);

        MolAtom[] origAtoms = resultMol.getAtomArray();
        int componentCount = 0;
        for (MolAtom atom : origAtoms) {
            // Atoms already labelled by an earlier search are skipped, so each component is
            // searched once and gets a new index.
            if (!preservedAtoms.contains(atom) && !componentMap.containsKey(atom)) {
                bfs.run(atom);

                for (MolAtom a : origAtoms) {
                    if (bfs.isReached(a))
                        componentMap.put(a, componentCount);
                }
                componentCount++;
            }
        }
        return componentCount;
    }

    /**
     * Every attachment atom is kept; R-atoms only if their R-group ID is in preservedRAtoms.
     */
    private static Set<MolAtom> collectPreservedAtoms(Set<Integer> preservedRAtoms, Molecule resultMol) {
        Set<MolAtom> preservedAtoms = new HashSet<MolAtom>();
        for (MolAtom atom : resultMol.getAtomArray()) {
            if (atom.getAtno() == MolAtom.ATTACHMENT)
                preservedAtoms.add(atom);
            else if (atom.getAtno() == MolAtom.RGROUP && preservedRAtoms.contains(atom.getRgroup()))
                preservedAtoms.add(atom);
        }
        return preservedAtoms;
    }

    /**
     * For a multicenter S-group whose central atom has exactly one bond, adds a pseudo-atom with
     * an empty alias and bonds it, using copies of that bond, to the central atom's neighbour and
     * to each member atom, so they are joined through one atom and fall into one component.
     */
    private static void transformMulticenterSGroups(Molecule mol) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i) instanceof MulticenterSgroup) {
                MulticenterSgroup sg = (MulticenterSgroup) mol.getSgroup(i);
                MolAtom centralAtom = sg.getCentralAtom();

                if (centralAtom != null && centralAtom.getBondCount() == 1) {
                    MolBond bond = centralAtom.getBond(0);
                    MolAtom otherAtom = bond.getOtherAtom(centralAtom);

                    MolAtom newCentralAtom = createPseudoAtom(mol, "");
                    mol.add(bond.cloneBond(newCentralAtom, otherAtom));
                    for (MolAtom atom : sg.getAtomArray()) {
                        if (atom != centralAtom)
                            mol.add(bond.cloneBond(newCentralAtom, atom));
                    }
                }
            }
        }
    }


    /**
     * Adds an atom to the molecule, unbonded.
     */
    private static MolAtom createPseudoAtom(Molecule mol, String alias) {
        MolAtom newPseudo = new MolAtom(MolAtom.PSEUDO);
        newPseudo.setAliasstr(alias);
        mol.add(newPseudo);
        return newPseudo;
    }


}
