package com.beldetia.markush.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public final class RgMoleculeUtils {

    /**
     * id of the R-group that represents the non Markush part of a Markush structure
     */
    public static final int SCAFFOLD_RGROUP_ID = -1;

    private RgMoleculeUtils() {
    }

    /**
     * Utility function to get the parameter as RgMolecule. If the original molecule is already a RgMolecule, then it will
     * be returned. Otherwise, a new RgMolecule will be created with the original molecule as scaffold. The molecule object
     * itself is not cloned.
     *
     * @param mol molecule to get as RgMolecule
     * @return the RgMolecule representation of the given molecule
     */
    public static RgMolecule getAsRgMolecule(Molecule mol) {
        // Returns the same object, not a copy, so changes to the result also change the argument.
        if (mol instanceof RgMolecule) {
            return (RgMolecule) mol;
        } else {
            // The new RgMolecule has mol as root and no R-group definitions. mol itself is shared,
            // not cloned.
            RgMolecule markushMol = new RgMolecule();
            markushMol.setRoot(mol);
            return markushMol;
        }
    }

    /**
     * collects the R-group IDs used in the given molecule's R-atoms
     *
     * @param mol molecule to collect the R-group IDs
     * @return the R-group IDs or an empty set
     */
    public static Set<Integer> collectRGroupIds(Molecule mol) {
        Set<Integer> rGroups = new HashSet<Integer>();
        for (MolAtom atom : mol.getAtomArray()) {
            // Only R-atoms (134) are counted, and duplicate ids collapse into one entry.
            if (atom.getAtno() == MolAtom.RGROUP)
                rGroups.add(atom.getRgroup());
        }
        return rGroups;
    }

    /**
     * Collects the R-atoms of the molecule.
     *
     * @param mol molecule to collect the atoms from
     * @return the R-atoms or an empty list
     */
    public static List<MolAtom> collectRAtoms(Molecule mol) {
        return collectAtoms(mol, MolAtom.RGROUP);
    }

    public static List<MolAtom> collectAttachmentAtoms(Molecule mol) {
        return collectAtoms(mol, MolAtom.ATTACHMENT);
    }

    public static List<MolAtom> collectAtoms(Molecule mol, int atno) {
        List<MolAtom> result = new ArrayList<MolAtom>();
        for (MolAtom atom : mol.getAtomArray()) {
            if (atom.getAtno() == atno)
                result.add(atom);
        }
        return result;
    }

    public static int getAttachmentAtomCount(Molecule mol) {
        return getAtomCount(mol, MolAtom.ATTACHMENT);
    }

    public static int getAtomCount(Molecule mol, int atno) {
        int cnt = 0;
        for (MolAtom atom : mol.getAtomArray()) {
            if (atom.getAtno() == atno)
                ++cnt;
        }
        return cnt;
    }

    public static boolean containsRAtom(Molecule mol) {
        return containsAtom(mol, MolAtom.RGROUP);
    }

    /**
     * Returns true if any atom has one of the given atomic numbers. An empty atnos always gives
     * false.
     */
    public static boolean containsAtom(Molecule mol, int... atnos) {
        for (int i = 0; i < mol.getAtomCount(); ++i) {
            if (ArrayUtils.contains(atnos, mol.getAtom(i).getAtno()))
                return true;
        }
        return false;
    }

    /**
     * Removes all r atoms from the molecule
     *
     * @param mol molecule to remove the r atoms from
     */
    public static void removeRAtoms(Molecule mol) {
        // collectRAtoms returns a separate list, so removing atoms does not disturb this
        // iteration.
        for (MolAtom atom : collectRAtoms(mol)) {
            mol.removeAtom(atom);
        }
    }

    /**
     * Remove rgroup from molecule.
     *
     * @param molecule rgMolecule to remove the group from
     * @param rGroupId id of the group to remove
     */
    public static void removeRGroup(RgMolecule molecule, int rGroupId) {
        final int rgIndex = molecule.findRgroupIndex(rGroupId);
        // An unknown R-group id is silently ignored.
        if (rgIndex != -1) molecule.removeRgroup(rgIndex);
    }

    /**
     * Returns the fused molecule of the given fragments.
     *
     * @param fragments the fragments to fuse
     * @return the resulting molecule.
     */
    public static Molecule fuseFragments(Collection<Molecule> fragments) {
        Molecule result = new Molecule();
        for (Molecule fragment : fragments) {
            // Each fragment is cloned before fusing, so the inputs stay unchanged. An empty
            // collection gives an empty Molecule.
            result.fuse(fragment.clone());
        }
        return result;
    }

    public static Molecule fuseFragmentsWithoutClone(Collection<Molecule> fragments) {
        Molecule result = new Molecule();
        for (Molecule fragment : fragments) {
            // Unlike fuseFragments, the fragments are passed to fuse without cloning.
            result.fuse(fragment);
        }
        return result;
    }


    /**
     * Returns the fused molecule of the rgroup.
     *
     * @param molecule rgMolecule to get the fused rgroup from.
     * @param rGroupId rgroup id.
     * @return the resulting molecule.
     */
    public static Molecule getFusedRGroup(RgMolecule molecule, int rGroupId) {
        final int rgIndex = molecule.findRgroupIndex(rGroupId);
        // An unknown id gives an empty molecule, not null.
        if (rgIndex == -1)
            return new Molecule();

        final List<Molecule> molList = new ArrayList<Molecule>();
        for (int j = 0; j < molecule.getRgroupMemberCount(rgIndex); j++) {
            molList.add(molecule.getRgroupMember(rgIndex, j));
        }

        // Members are cloned inside fuseFragments, so the RgMolecule is not changed.
        return fuseFragments(molList);
    }

    /**
     * Rebuilds the molecules belonging to an rgroup with the given molecule list.
     *
     * @param molecule     rgMolecule to rebuild.
     * @param rgroupId     rgroup id.
     * @param fragmentList list of the molecules to rebuild with.
     */
    public static void rebuildRGroup(RgMolecule molecule, int rgroupId, List<Molecule> fragmentList) {
        // All existing members are replaced by clones of fragmentList. An empty list only removes
        // the R-group.
        removeRGroup(molecule, rgroupId);
        for (Molecule mol : fragmentList) {
            molecule.addRgroup(rgroupId, mol.clone());
        }
    }

    /**
     * Helper method to decide if the molecule is a plain compound:
     * queries, reactions, RgMolecules and molecules with
     * attachment or pseudo atoms are not allowed.
     */
    public static boolean isCompound(Molecule mol) {
        // Excludes pseudo-atoms (136) and attachment atoms (138).
        return !mol.isQuery() && !mol.isReaction() && !(mol instanceof RgMolecule) && !containsAtom(mol, MolAtom.ATTACHMENT, MolAtom.PSEUDO);
    }
}
