/*
 * Computes per-atom circular hash codes and bond counts, layer by layer up to maxRadius.
 * calculateHashCodes starts from caller-supplied atom codes; at each radius k it mixes an atom's
 * radius k-1 code with its neighbours' radius k-1 codes and the linking bond codes, sorted so
 * neighbour order does not matter. calculateBondCounts counts the distinct bonds within k bonds of
 * each atom using BitSets. Both return arrays indexed [atom][radius] and reject maxRadius above
 * atomCount/2 (integer division, so 7 atoms allow at most 3).
 */
package com.beldetia.search.mcs.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.BitSet;

public class EcfpCalculator {
    public static int[][] calculateHashCodes(Molecule mol, int[] atomHashCodes, int[] bondHashCodes, int maxRadius) {
        if(atomHashCodes == null || atomHashCodes.length != mol.getAtomCount()) {
            throw new IllegalArgumentException("Illegal atom hash code array.");
        }
        if(bondHashCodes == null || bondHashCodes.length != mol.getBondCount()) {
            throw new IllegalArgumentException("Illegal bond hash code array.");
        }
        if(maxRadius > mol.getAtomCount()/2) {
            throw new IllegalArgumentException("Maximum radius must not be larger than atomCount/2.");
        }
        
        int atomCount = mol.getAtomCount();
        // Column 0 holds the input atom codes; column k holds the radius-k code.
        int[][] hashCodes = new int[atomCount][maxRadius+1];
        for(int i=0; i<atomCount; i++) {
            hashCodes[i][0] = atomHashCodes[i];
        }
        
        int h;
        int hashFactor = 691;
        
        // Radius k reads only column k-1, so every atom's k-1 value is complete before any k value
        // is computed.
        for(int k=1; k<=maxRadius; k++) {  
            for(int i=0; i<atomCount; i++) {
                MolAtom atom = mol.getAtom(i);
                LigandData[] ldata = new LigandData[atom.getBondCount()];
                for(int j=0; j!=atom.getBondCount(); j++) {
                    int ligandIndex = mol.indexOf(atom.getLigand(j));
                    int bondHashCode = bondHashCodes[mol.indexOf(atom.getBond(j))];
                    ldata[j] = new LigandData(bondHashCode, hashCodes[ligandIndex][k-1]);
                }
                // Sorting by bond code, then atom code, makes the hash independent of the order
                // ligands are stored in.
                Arrays.sort(ldata);
                // Each step is (h*691)^value with int overflow wrapping. For an atom with no
                // neighbours at k=1 and code c: h=0, then 0*691^1=1, then 1*691^c=691^c.
                h = ldata.length;
                h = h * hashFactor ^ k;
                h = h * hashFactor ^ hashCodes[i][k-1];
                for(int j=0; j!=ldata.length; j++) {
                    h = h * hashFactor ^ ldata[j].bondHashCode;
                    h = h * hashFactor ^ ldata[j].atomHashCode;
                }
                hashCodes[i][k] = h;
            }
        }
        return hashCodes;
    }
    
    public static int[][] calculateBondCounts(Molecule mol, int maxRadius) {
        if(maxRadius > mol.getAtomCount()/2) {
            throw new IllegalArgumentException("Maximum radius must not be larger than atomCount/2.");
        }
        int aCount = mol.getAtomCount();
        int[][] bondCounts = new int[aCount][maxRadius+1];
        for(int i=0; i<aCount; i++) {
            bondCounts[i][0] = 0;
        }
        
        // Radius 0 sets are empty, so at k=1 each atom gets just its own bonds.
        BitSet[] currBonds = newBitSetArray(aCount);
        for(int k=1; k<=maxRadius; k++) {
            // A fresh array each radius keeps this round's sets from leaking into neighbours in
            // the same round.
            BitSet[] prevBonds = currBonds;
            currBonds = newBitSetArray(aCount);
            for(int i=0; i<aCount; i++) {
                MolAtom atom = mol.getAtom(i);
                BitSet bonds = currBonds[i];
                for(int j=0; j!=atom.getBondCount(); j++) {
                    int bondIndex = mol.indexOf(atom.getBond(j));
                    int ligandIndex = mol.indexOf(atom.getLigand(j));
                    bonds.set(bondIndex);
                    // Bonds within k of an atom are its own bonds plus those within k-1 of each
                    // neighbour. In chain A-B-C-D, at k=2 A gets {AB} plus B's radius-1 set
                    // {AB,BC}, giving 2.
                    bonds.or(prevBonds[ligandIndex]);
                }
                bondCounts[i][k] = bonds.cardinality();
            }
        }
        return bondCounts;
    }
    
    private static BitSet[] newBitSetArray(int count) {
        BitSet[] result = new BitSet[count];
        for(int i=0; i<result.length; i++) {
            result[i] = new BitSet();
        }
        return result;
    }
    
    /**
     * Orders by bond code, then atom code, using signed int comparison; equals matches compareTo
     * and hashCode agrees with equals.
     */
    private static class LigandData implements Comparable<LigandData> {
        int bondHashCode;
        int atomHashCode;

        private LigandData(int bondHashCode, int atomHashCode) {
            this.bondHashCode = bondHashCode;
            this.atomHashCode = atomHashCode;
        }
        
        @Override
        public int compareTo(LigandData other) {
            if(this.bondHashCode != other.bondHashCode) {
                return this.bondHashCode<other.bondHashCode?-1:1;
            }
            if(this.atomHashCode != other.atomHashCode) {
                return this.atomHashCode<other.atomHashCode?-1:1;
            }
            return 0;
        }
        
        @Override
        public boolean equals(Object o) {
            return (o instanceof LigandData) && this.compareTo((LigandData)o)==0;
        }        
        
        @Override
        public int hashCode() {
            return this.bondHashCode^this.atomHashCode;
        }        
    }       
}
