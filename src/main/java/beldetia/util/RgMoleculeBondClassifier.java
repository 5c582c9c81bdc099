/*
 * Decides whether atoms and bonds of a molecule with R-groups lie in rings, working on the union
 * graph of the root and all R-group definitions. classify must run first: it wraps a plain
 * Molecule in an RgMolecule, builds and classifies the union, and creates one RingMembershipRecord
 * per union atom. Each query goes through getRingmembership, which caches results per (ligand1,
 * atom, ligand2) triple in the record. When the union alone cannot decide, it recurses into the
 * parent R-atoms from StaticRgMoleculeUtil and copies their ring and non-ring walks into the
 * record. The overloads that take a walk settle UNKNOWN answers against a path from the root.
 */
package beldetia.util;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.common.util.TernaryBoolean;
import beldetia.core.calculations.BondClassifier;
import beldetia.core.calculations.RingClassifier;
import beldetia.enumeration.homology.StaticRgMoleculeUtil;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines ring and ring bond properties inside one larger molecule of which can contain R-groups.
 */
public class RgMoleculeBondClassifier implements RingClassifier, RgMoleculeRingClassifier {
 
    private RgMolecule rgMol = null;
    private MoleculeGraph union = null;
    private BondClassifier unionClassifier = null;
    /**
     * Reused on single definitions while a temporary bond is present; it is kept apart from
     * unionClassifier so the union results stay intact.
     */
    private BondClassifier bondClassifier = null;
    private StaticRgMoleculeUtil srgm = null;
    /**
     * Connection table of the union, fetched lazily by getLigandIndexByOrder and cleared by
     * classify so a new molecule gets a fresh table.
     */
    private int[][] ctab = null;
    /*
     * Ring membership record for each atom of the union
     */
    private RingMembershipRecord[] ringMembershipRecords = null;
    
    @Override
    public void classify(MoleculeGraph graph) {
        if (!(graph instanceof Molecule)) {
            throw new IllegalArgumentException("RgMoleculeBondClassifier accepts only Molecule objects.");
        }
        if (graph instanceof RgMolecule) {
            rgMol = (RgMolecule) graph;
        } else {
            rgMol = new RgMolecule();
            rgMol.setRoot((Molecule) graph);
        }
        union = rgMol.getGraphUnion();
        ctab = null;
        // Indexed by union atom index. New records on every classify drop cached results from an
        // earlier molecule.
        ringMembershipRecords = new RingMembershipRecord[union.getAtomCount()];
        for (int i = 0; i < ringMembershipRecords.length; i++) {
            ringMembershipRecords[i] = new RingMembershipRecord();
        }
        bondClassifier = new BondClassifier();
        unionClassifier = new BondClassifier();
        unionClassifier.classify(union);
        srgm = new StaticRgMoleculeUtil(rgMol);
    }
    
    @Override
    public boolean isRingAtom(int i) {
        return getRingmembershipOfAtom(i) == TernaryBoolean.TRUE;
    }
    
    @Override
    public boolean isRingBond(int i, int j) {
        return getRingmembershipOfBond(i, j) == TernaryBoolean.TRUE;
    }
    
    /** 
     * This function walks through the hierarchy of parents of atom until atom membership in ring can be determined 
     * @param ligand1Index
     * @param atomIndex
     * @param ligand2Index
     * @return the ring membership of the given atom 
     */
    private TernaryBoolean getRingmembership(int ligand1Index, int atomIndex, int ligand2Index) {
        // A negative index is not an atom, e.g. a missing ligand or parent, and counts as not in a
        // ring.
        if (atomIndex < 0) {
            return TernaryBoolean.FALSE;
        }
        // A non-null value cached for this exact triple is returned without further work.
        TernaryBoolean rm = ringMembershipRecords[atomIndex].getRingMembership(ligand1Index, atomIndex, ligand2Index);
        if (rm != null) {
            return rm;
        }
        MolAtom atom = union.getAtom(atomIndex);
        MoleculeGraph p = atom.getParent();
        // An atom whose parent graph is not a Molecule has no definition to inspect and is
        // reported as not in a ring.
        if (!(p instanceof Molecule)) {
            return TernaryBoolean.FALSE;
        }
        final Molecule def = (Molecule) p;
        
        // decide if atom is in a ring by looking at the bonds.
        int bondAndAttach = MolImportUtil.countBondsAndAttachments(atom);
        // Fewer than two counted bonds and attachments cannot close a ring, except for an
        // attachment atom with one, which may close a ring through the R-atom that uses its
        // definition. E.g. a terminal atom with one bond is FALSE at once, while an attachment
        // atom with one bond goes on to the checks below.
        if (bondAndAttach < 2 && !(bondAndAttach == 1 && atom.getAtno() == MolAtom.ATTACHMENT)) {
            ringMembershipRecords[atomIndex].setRingMembership(ligand1Index, atomIndex, ligand2Index, TernaryBoolean.FALSE);
            return TernaryBoolean.FALSE;
        }
        
        // A ring already in the union settles TRUE. Otherwise a ring can only form through the
        // R-atoms that use this definition, so those are examined.
        if (areAllInRingInUnion(ligand1Index, atomIndex, ligand2Index)) {
            ringMembershipRecords[atomIndex].setRingMembership(ligand1Index, atomIndex, ligand2Index, TernaryBoolean.TRUE);
            return TernaryBoolean.TRUE;
        }
        return getRingmembershipThroughParents(ligand1Index, atomIndex, ligand2Index, def);
    }

    private TernaryBoolean getRingmembershipThroughParents(int ligand1Index, int atomIndex, int ligand2Index, Molecule def) {
        MolAtom[] attachAtoms = MolImportUtil.getAttachments(def);
        // A one-atom definition without attachment points has no ligands to follow, so the walks
        // of each parent R-atom are copied in with -1 on both sides. With no parent R-atoms the
        // answer is FALSE.
        if (def.getAtomCount() == 1 && attachAtoms.length == 0) {
            int[] parentRAtoms = getParentRAtoms(atomIndex);
            if (parentRAtoms.length == 0) {
                ringMembershipRecords[atomIndex].setRingMembership(ligand1Index, atomIndex, ligand2Index, TernaryBoolean.FALSE);
                return TernaryBoolean.FALSE;
            }
            for (int parentRAtomIndex : parentRAtoms) {
                getParentsParentWalksAndAddIt(new int[]{-1, atomIndex, -1}, new int[]{-1, parentRAtomIndex, -1}, new IntVector());
            }
            ringMembershipRecords[atomIndex].mergeParentWalks(ligand1Index, atomIndex, ligand2Index);
            return ringMembershipRecords[atomIndex].getRingMembership(ligand1Index, atomIndex, ligand2Index);
        }

        // parentRAtoms and walkTillParent may grow inside the loop below, because
        // addSingleDefinitionsParentsAndWalks appends grandparents. The loop reads size() on every
        // pass, so it visits those entries too.
        IntVector parentRAtoms = new IntVector(getParentRAtoms(atomIndex));
        //This array holds the walks from the atom to the parents. The atom itself is not part of these walks.
        ArrayList<IntVector> walkTillParent = initWalkTillParents(parentRAtoms);
        
        for (int parentIndex = 0; parentIndex < parentRAtoms.size(); parentIndex++) {
            int rAtomIndex = parentRAtoms.get(parentIndex);
            IntVector walkTillP = walkTillParent.get(parentIndex);
            MolAtom rAtom = union.getAtom(rAtomIndex);
            MoleculeGraph d = rAtom.getParent();

            //iterating on r-atom parents
            if (d instanceof Molecule) {
                // A parent R-atom that is the only atom of its own definition is passed through:
                // its parents are queued with the walk extended by it.
                if (d.getAtomCount() == 1) {
                    addSingleDefinitionsParentsAndWalks(parentRAtoms, walkTillParent, parentIndex);
                } else {
                    //iterating on attachments of main def                
                    for (int i = 0; i < attachAtoms.length; i++) {
                        // Each unordered pair of attachment points is tried once (j < i), and
                        // position i in attachAtoms is matched with ligand order i + 1 on the
                        // R-atom. E.g. with two attachments only the pair (1, 0) is checked, using
                        // the R-atom's ligands of order 2 and 1.
                        for (int j = 0; j < i; j++) {
                            
                            MolAtom att1 = attachAtoms[i];
                            MolAtom att2 = attachAtoms[j];
                            if (isAtomBetweenAttachments(att1, att2, ligand1Index, atomIndex, ligand2Index, def)) {
                                int ratomLigand1Ind = getLigandIndexByOrder(rAtomIndex, i + 1);
                                int ratomLigand2Ind = getLigandIndexByOrder(rAtomIndex, j + 1);
                                
                                if (ratomLigand1Ind == -1 || ratomLigand2Ind == -1) {
                                    // the R-atom has no ligand for one of these attachment orders
                                    continue;
                                }
                                
                                getParentsParentWalksAndAddIt(new int[]{ligand1Index, atomIndex, ligand2Index},
                                                              new int[]{ratomLigand1Ind, rAtomIndex, ratomLigand2Ind}, walkTillP);
                            }
                        }
                    }
                }
            }
        }
        
        // No ring walk was found through any parent, so the triple is marked FALSE before the
        // walks are merged.
        if (ringMembershipRecords[atomIndex].getRingParentWalks(ligand1Index, atomIndex, ligand2Index).size() == 0) {
            ringMembershipRecords[atomIndex].setRingMembership(ligand1Index, atomIndex, ligand2Index, TernaryBoolean.FALSE);
        }

        ringMembershipRecords[atomIndex].mergeParentWalks(ligand1Index, atomIndex, ligand2Index);
        return ringMembershipRecords[atomIndex].getRingMembership(ligand1Index, atomIndex, ligand2Index);
    }

    private void getParentsParentWalksAndAddIt(int[] atomAndNeigh, int[] parentAndNeigh, IntVector walkTillP) {
        final int ligand1Index = atomAndNeigh[0];
        final int ligand2Index = atomAndNeigh[2];
        final int atomIndex = atomAndNeigh[1];
        
        final int ratomLigand1Ind = parentAndNeigh[0];
        final int ratomLigand2Ind = parentAndNeigh[2];
        final int rAtomIndex = parentAndNeigh[1];

        // The result is not used; the call runs so the parent's record is filled, recursively if
        // needed, before its walks are read.
        getRingmembership(ratomLigand1Ind, rAtomIndex, ratomLigand2Ind);
        List<IntVector> ringparentWalks = ringMembershipRecords[rAtomIndex].getRingParentWalks(ratomLigand1Ind, rAtomIndex, ratomLigand2Ind);
        List<IntVector> nonringparentWalks = ringMembershipRecords[rAtomIndex].getNonRingParentWalks(ratomLigand1Ind, rAtomIndex, ratomLigand2Ind);
        
        // Ring and non-ring walks are added separately, with the last flag set accordingly, each
        // together with the walk from the atom up to this parent.
        ringMembershipRecords[atomIndex].addParentWalks(ligand1Index, atomIndex, ligand2Index, ringparentWalks, walkTillP, true);
        ringMembershipRecords[atomIndex].addParentWalks(ligand1Index, atomIndex, ligand2Index, nonringparentWalks, walkTillP, false);
    }

    /**
     * Returns the neighbour whose ligand order on the atom equals order, or -1 if there is none;
     * the first match in the connection table wins.
     */
    private int getLigandIndexByOrder(int atomIndex, int order) {
        if (ctab == null) {
            ctab = union.getCtab();
        }
        int[] atomNeighBours = ctab[atomIndex];
        MolAtom atom = union.getAtom(atomIndex);
        
        for (int neighIndex : atomNeighBours) {
            if (atom.getLigandOrder(union.getAtom(neighIndex)) == order) {
                return neighIndex;
            }
        }
        
        return -1;
    }
    
    /**
     * parentRAtoms and walkTillParent grow by the same count, so index i stays aligned in both.
     * The walk is the parent's walk plus this R-atom, and the same IntVector object is shared by
     * all the grandparent entries.
     */
    private void addSingleDefinitionsParentsAndWalks(IntVector parentRAtoms, ArrayList<IntVector> walkTillParent, int parentIndex) {
        final int rAtomIndex = parentRAtoms.get(parentIndex);
        int[] grandParents = getParentRAtoms(rAtomIndex);
        parentRAtoms.addAll(new IntVector(grandParents));
        IntVector walk = new IntVector();
        walk.addAll(walkTillParent.get(parentIndex));
        walk.add(rAtomIndex);
        for (int grandParent : grandParents) {
            walkTillParent.add(walk);
        }
    }

    /**
     * One empty walk per parent R-atom, aligned by index with parentRAtoms.
     */
    private ArrayList<IntVector> initWalkTillParents(IntVector parentRAtoms) {
        ArrayList<IntVector> walkTillParent = new ArrayList<IntVector>();
        for (int i = 0; i < parentRAtoms.size(); i++) {
            walkTillParent.add(new IntVector());
        }
        return walkTillParent;
    }

    /**
     * @return the union indexes of the parent atoms, or an empty array for a negative index.
     */
    public int[] getParentRAtoms(int atomInd) {
        if (atomInd < 0) {
            return new int[0];
        }
        return srgm.getParentIndexes(atomInd).toArray();
    }
    
    /**
     * Decides if an atom is between two attachment points.
     * @return true if the atom is one of the attachments, or if connecting the two attachments puts the atom
     * and its given ligands in a ring of the definition.
     */
    private boolean isAtomBetweenAttachments(MolAtom att1, MolAtom att2, int ligand1Index, int atomIndex, int ligand2Index, Molecule def) {
        final MolAtom atom = union.getAtom(atomIndex);
        if (atom != att1 && atom != att2) {
            boolean bound = false;
            // Bonds the two attachments inside the definition for a moment, checks ring membership
            // there and removes the bond again, so def ends as it started. Attachments that are
            // the same atom or already bonded are not bridged, and the result is false.
            if ((att1 != att2) && !att1.isBoundTo(att2)) {
                MolBond attBond = new MolBond(att1, att2);
                def.add(attBond);
                bound = areAllInRingInDef(def, ligand1Index, atomIndex, ligand2Index);
                def.removeBond(attBond);
            }
            return bound;
        } else {
            return true;
        }
    }

    private boolean areAllInRingInDef(Molecule def, int ligand1Index, int atomIndex, int ligand2Index) {
        final MolAtom atom = union.getAtom(atomIndex);
        // Classifies def as it stands now, temporary bond included, so the result is valid only
        // while the caller keeps that bond.
        bondClassifier.classify(def);
        
        final int atomIndInDef = def.indexOf(atom);
        if (bondClassifier.isRingAtom(atomIndInDef)) {
            
            for (int ligand : new int[] {ligand1Index, ligand2Index}) {
                // A missing ligand (-1) puts no condition on the result.
                if (ligand >= 0) {
                    final int ligandIndInDef = def.indexOf(union.getAtom(ligand));
                    if (!bondClassifier.isRingBond(atomIndInDef, ligandIndInDef)) {
                        return false;
                    }
                }
            }

            return true;
        } 
        
        return false;
    }

    /**
     * This method uses the bond classifier output. If atom is not attached to other atoms, than bond doesn't matter.
     * If one of the neighbours is not attached, then decide with bond only. 
     * If two or more neighbours are attached then test if there is a common ring all three atoms are in.
     */
    private boolean areAllInRingInUnion(int ligand1Index, int atomIndex, int ligand2Index) {
        // With both ligands missing the atom alone is tested; with one missing, only the bond to
        // the other ligand is tested.
        if (ligand1Index == -1 && ligand2Index == -1) {
            return unionClassifier.isRingAtom(atomIndex);
        }
        else if (ligand1Index == -1) {
            return unionClassifier.isRingBond(atomIndex, ligand2Index);
        }
        else if (ligand2Index == -1) {
            return unionClassifier.isRingBond(atomIndex, ligand1Index);
        }
        else { //both neighbours have index
            // Below four bonds, two ring bonds at the atom are accepted directly. From four bonds
            // on, e.g. at a spiro atom, the two bonds may lie in different rings, so an SSSR ring
            // holding all three atoms is required.
            if (union.getAtom(atomIndex).getBondCount() < 4) {
                return unionClassifier.isRingBond(atomIndex, ligand2Index) && unionClassifier.isRingBond(atomIndex, ligand1Index);
            } 
            if (unionClassifier.isRingBond(atomIndex, ligand2Index) && unionClassifier.isRingBond(atomIndex, ligand1Index)) {
                final MolAtom atom = union.getAtom(atomIndex);
                final MoleculeGraph parent = atom.getParent();
                if (parent == null) {
                    return false;
                }

                // Indexes are translated into the parent graph because the SSSR comes from that
                // graph, not from the union.
                final int parentAInd = parent.indexOf(atom);
                final int parentL1Ind = parent.indexOf(union.getAtom(ligand1Index));
                final int parentL2Ind = parent.indexOf(union.getAtom(ligand2Index));

                final int[][] sssr = parent.getSSSR();
                for (int[] ring : sssr) {
                    if (ArrayTools.contains(ring, parentL1Ind) && ArrayTools.contains(ring, parentAInd) && ArrayTools.contains(ring, parentL2Ind)) {
                        return true;
                    }
                }
            } else {
                return false;
            }
            return false;
        }
    }

    /**
     * CLASS DOCUMENTATION FOR RingClassifier is INHERITED !!!
     */
    @Override
    public TernaryBoolean getRingmembershipOfAtom(int i) {
        // -1 on both sides asks about the atom alone, with no ligand condition.
        return getRingmembership(-1, i, -1);
    }
    
    /**
     * @param i index of the atom.
     * @param graphWalkToAtom path from parents to atom.
     */
    @Override
    public TernaryBoolean getRingmembershipOfAtom(int i, int[] graphWalkToAtom) {
        TernaryBoolean rm = getRingmembershipOfAtom(i);
        // Only an UNKNOWN answer depends on the path; any other answer is returned as it is.
        if (rm != TernaryBoolean.UNKNOWN) {
            return rm;
        }
        // Consecutive repeated indexes are collapsed before the lookup, e.g. [3, 3, 5] becomes [3,
        // 5].
        graphWalkToAtom = removeRepeatedIndexes(graphWalkToAtom);
        return ringMembershipRecords[i].getRingMembership(-1, i, -1, graphWalkToAtom);
    }

    /**
     * CLASS DOCUMENTATION FOR RingClassifier is INHERITED !!!
     */
    @Override
    public TernaryBoolean getRingmembershipOfBond(int i, int j) {
        MolAtom atom1 = rgMol.getAtom(i);
        MolAtom atom2 = rgMol.getAtom(j);
        MolBond bond = atom1.getBondTo(atom2);
        if (bond == null) {
            // A pair of atoms with no bond between them gives null, neither TRUE nor FALSE.
            return null;
        }
        
        // The bond is queried as the smaller-index atom with the larger one as its only ligand, so
        // (i, j) and (j, i) share one cache entry. E.g. bond (7, 2) becomes getRingmembership(7,
        // 2, -1).
        int smallerIndex = (i < j) ? i : j;
        int largerIndex = (i < j) ? j : i;
        return getRingmembership(largerIndex, smallerIndex, -1);
    }
    
    /**
     * @param i index of atom 1
     * @param j index of atom 2
     * @param graphWalkToAtom path from parents to atom.
     */
    @Override
    public TernaryBoolean getRingmembershipOfBond(int i, int j, int[] graphWalkToAtom) {
        TernaryBoolean rm = getRingmembershipOfBond(i, j);
        if (rm != TernaryBoolean.UNKNOWN) {
            return rm;
        }
        
        int smallerIndex = (i < j) ? i : j;
        int largerIndex = (i < j) ? j : i;
        
        graphWalkToAtom = removeRepeatedIndexes(graphWalkToAtom);
        // A walk that ends at the larger atom is made to end at the smaller one, whose record is
        // consulted. E.g. [1, 9] for bond (4, 9) becomes [1, 4]. For a walk shorter than two
        // entries the caller's own array is returned above, so this write lands in it.
        if (graphWalkToAtom.length > 0 && graphWalkToAtom[graphWalkToAtom.length - 1] == largerIndex) {
            graphWalkToAtom[graphWalkToAtom.length - 1] = smallerIndex;
        }
        
        return ringMembershipRecords[smallerIndex].getRingMembership(largerIndex, smallerIndex, -1, graphWalkToAtom);
    }

    private int[] removeRepeatedIndexes(int[] graphWalkToAtom) {
        if (graphWalkToAtom.length < 2) {
            return graphWalkToAtom;
        }

        IntVector graphWalk = new IntVector(graphWalkToAtom);
        // Scanning backwards means remove(i) only shifts entries that were already checked, e.g.
        // [2, 2, 2, 5] becomes [2, 5].
        for (int i = graphWalk.size() - 1; i >= 1; i--) {
            if (graphWalk.get(i) == graphWalk.get(i - 1)) {
                graphWalk.remove(i);
            }

        }
        return graphWalk.toArray();
    }
}
