/*
 * Computes an integer hash of a molecule that does not depend on atom order. Each atom and bond
 * first gets its own code from its stored fields. EcfpCalculator then extends these over
 * neighbourhoods up to a radius of half the atom count. Each atom's result array is reduced to one
 * int, and the sorted list of these is hashed. Calling ignoreRGroupIds, which should happen before
 * hashing, makes all R-atoms hash alike whatever their group ID.
 */
package com.beldetia.markush.util;

import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.mcs.util.EcfpCalculator;

import java.util.Arrays;

public final class MolHashCalculator {

    /**
     * Once set, it stays set for the instance.
     */
    private boolean ignoreRGroupIds = false;

    public void ignoreRGroupIds() {
        this.ignoreRGroupIds = true;
    }

    public int calculateHashCode(Molecule mol) {
        // Integer division, for example 7 atoms give a radius of 3.
        int maxRadius = mol.getAtomCount() / 2;
        int[] atomHashCodes = calculateAtomHashCodes(mol);
        int[] bondHashCodes = calculateBondHashCodes(mol);
        int[][] ecfpHashCodes = EcfpCalculator.calculateHashCodes(mol, atomHashCodes, bondHashCodes, maxRadius);
        int[] extendedHashCodes = new int[ecfpHashCodes.length];
        for (int i = 0; i < extendedHashCodes.length; ++i) {
            // Collapses each atom's per-radius codes into one value.
            extendedHashCodes[i] = Arrays.hashCode(ecfpHashCodes[i]);
        }
        // sorted so that the result does not depend on the atom order
        Arrays.sort(extendedHashCodes);
        return Arrays.hashCode(extendedHashCodes);
    }

    private int[] calculateAtomHashCodes(Molecule mol) {
        int[] atomHashCodes = new int[mol.getAtomCount()];
        for (int i = 0; i < mol.getAtomCount(); ++i) {
            atomHashCodes[i] = calculateHashCode(mol.getAtom(i));
        }
        return atomHashCodes;
    }

    private int[] calculateBondHashCodes(Molecule mol) {
        int[] bondHashCodes = new int[mol.getBondCount()];
        for (int j = 0; j < mol.getBondCount(); ++j) {
            bondHashCodes[j] = calculateHashCode(mol.getBond(j));
        }
        return bondHashCodes;
    }

    public int calculateHashCode(MolAtom atom) {
        IntVector data = new IntVector();
        data.add(atom.getAtno());
        data.add(atom.getCharge());
        data.add(atom.getMassno());
        data.add(atom.getFlags());
        data.add(Arrays.hashCode(atom.getList()));
        data.add(getStringHashCode(atom.getAliasstr()));
        // With R-group IDs ignored, every R-atom hashes the symbol "R" and, below, its group ID is
        // left out, so R1 and R2 atoms get equal codes.
        data.add(getStringHashCode(ignoreRGroupIds && atom.getAtno() == MolAtom.RGROUP ? "R" : atom.getSymbol()));
        if (!ignoreRGroupIds) {
            data.add(atom.getRgroup());
        }
        data.add(atom.getRgroupAttachmentPointOrder());
        data.add(atom.propertySet().hashCode());
        data.add(atom.getValenceProp());
        if (atom.hasQProps()) {
            int h = 0;
            for (String qPropName : atom.getQPropNameSet()) {
                // Summing the name-value terms makes the result independent of the order in which
                // the name set iterates.
                h += qPropName.hashCode() ^ atom.getQPropAsInt(qPropName);
            }
            data.add(h);
        }
        data.add(getStringHashCode(atom.getQueryString()));
        if (atom.isLinkNode()) {
            data.add(atom.getMinRepetitions());
            data.add(atom.getMaxRepetitions());
            data.add(atom.getLinkNodeOuterAtom(0));
            data.add(atom.getLinkNodeOuterAtom(1));
        }
        // List hashing depends on the order of the values, which is fixed by the add calls above.
        return data.asUnmodifiableList().hashCode();
    }


    /**
     * Only flags and properties are used; the bonded atoms enter the molecule hash through the
     * ECFP step.
     */
    public int calculateHashCode(MolBond bond) {
        IntVector data = new IntVector();
        data.add(bond.getFlags());
        data.add(bond.propertySet().hashCode());
        return data.asUnmodifiableList().hashCode();
    }

    /**
     * Null maps to 0, so an atom without an alias or query string still hashes.
     */
    private static int getStringHashCode(final String str) {
        return str == null ? 0 : str.hashCode();
    }

}
