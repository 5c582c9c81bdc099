/*
 * Computes two values for each atom of a molecule at each iteration up to a fixed count: a hash of
 * the atom's neighbourhood and the number of bonds inside that neighbourhood. Iteration zero uses
 * the matcher's atom hash and zero bonds. Each later iteration builds on the previous iteration's
 * values for the atom's ligands. Both methods return arrays indexed [atom][iteration] with
 * maxIterationCount+1 columns.
 */
package com.beldetia.search.mcs.maxclique;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.search.sss.Matcher;

import java.util.Arrays;
import java.util.BitSet;

class EcfpCalculator {
    private final Matcher matcher;
    private final boolean bondTypeMatching;
    private final int maxIterationCount;

    EcfpCalculator(Matcher matcher, boolean bondTypeMatching, int maxIterationCount) {
        this.matcher = matcher;
        this.bondTypeMatching = bondTypeMatching;
        this.maxIterationCount = maxIterationCount;
    }

    int[][] calculateHashCodes(Molecule mol) {
        final int hashFactor = 691;
        final int aCount = mol.getAtomCount();
        // Column 0 holds the matcher's atom hash, and column k holds the hash after k neighbour
        // expansions.
        final int[][] hashCodes = new int[aCount][maxIterationCount+1];
        for (int i = 0; i < aCount; i++) {
            hashCodes[i][0] = matcher.getHashCode(mol.getAtom(i));
        }
        for (int k = 1; k <= maxIterationCount; k++) {
            for (int i = 0; i < aCount; i++) {
                MolAtom a = mol.getAtom(i);
                //create ordered lig-atom.hash list
                LigandData[] ldata = new LigandData[a.getBondCount()];
                for (int j = 0; j != a.getBondCount(); j++) {
                    int ligandIndex = mol.indexOf(a.getLigand(j));
                    // With bond type matching off, every bond contributes 0, so only the ligand
                    // hashes tell neighbours apart.
                    int bondType = bondTypeMatching ? a.getBond(j).getType() : 0;
                    ldata[j] = new LigandData(bondType, hashCodes[ligandIndex][k-1]);
                }
                // Sorting makes the hash independent of the order in which the atom lists its
                // bonds.
                Arrays.sort(ldata);
                //calculate current atom hash
                int h = ldata.length;
                // Multiplication binds tighter than XOR, so each step is (h*691)^value, and int
                // overflow simply wraps. The ligand count, the iteration number k and the atom's
                // own previous hash are folded in before the ligands.
                h = h*hashFactor^k;
                h = h*hashFactor^hashCodes[i][k-1];
                for (int j = 0; j != ldata.length; j++) {
                    h = h*hashFactor^ldata[j].bondType;
                    h = h*hashFactor^ldata[j].atomHashCode;
                }
                hashCodes[i][k] = h;
            }
        }
        return hashCodes;
    }

    int[][] calculateBondCounts(Molecule mol) {
        final int aCount = mol.getAtomCount();
        final int[][] bondCounts = new int[aCount][maxIterationCount+1];
        for (int i = 0; i < aCount; i++) {
            bondCounts[i][0] = 0; //first iteration has no bonds around atoms
        }
        BitSet[] currBonds = newBitSetArray(aCount); //bonds in iteration 0
        for (int k = 1; k <= maxIterationCount; k++) {
            BitSet[] prevBonds = currBonds;
            currBonds = newBitSetArray(aCount); //bonds in current iteration
            for (int i = 0; i < aCount; i++) {
                MolAtom a = mol.getAtom(i);
                //calculate current atom bonds
                BitSet bonds = currBonds[i];
                for (int j = 0; j != a.getBondCount(); j++) {
                    int bondIndex = mol.indexOf(a.getBond(j));
                    int ligandIndex = mol.indexOf(a.getLigand(j));
                    bonds.set(bondIndex);
                    // Merging each ligand's previous bond set grows the neighbourhood by one bond
                    // per iteration. For a chain A-B-C, B holds both bonds at k=1, while A holds
                    // only AB at k=1 and reaches both at k=2.
                    bonds.or(prevBonds[ligandIndex]);
                }
                bondCounts[i][k] = bonds.cardinality();
            }
        }
        return bondCounts;
    }

    private static BitSet[] newBitSetArray(int count) {
        BitSet[] result = new BitSet[count];
        for (int i = 0; i < result.length; i++) {
            result[i] = new BitSet();
        }
        return result;
    }

    private static class LigandData implements Comparable<LigandData> {
        int bondType, atomHashCode;

        public LigandData(int bondType, int atomHashCode) {
            this.bondType = bondType;
            this.atomHashCode = atomHashCode;
        }

        @Override
        public int compareTo(LigandData other) {
            // Bond types are compared by subtraction, but hash codes are compared explicitly
            // because their difference could overflow.
            if (bondType != other.bondType) return bondType - other.bondType;
            if (atomHashCode != other.atomHashCode) {
                return (atomHashCode < other.atomHashCode) ? -1 : 1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof LigandData) {
                return compareTo((LigandData)o) == 0;
            }
            return false;
        }

        @Override
        public int hashCode() {
            assert(false) : "hashCode not designed";
            return 42;
        }
    }
}
