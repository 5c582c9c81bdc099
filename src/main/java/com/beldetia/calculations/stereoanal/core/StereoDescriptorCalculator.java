package com.beldetia.calculations.stereoanal.core;

import beldetia.formats.CdkConverter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates the stereo descriptors of a molecule: the centres of its CIP labelling
 * (CdkConverter.cipDescriptors). Atoms labelled R/S (r/s) are tetrahedral centres, atoms labelled
 * M/P axial ones (allenes); bonds labelled E/Z are cis/trans double bonds, bonds labelled M/P
 * atropisomeric axes.
 */
public class StereoDescriptorCalculator {

    private StereoDescriptorCalculator() {
    }

    /**
     * The stereo centres of the molecule, atoms first (in index order), then bonds.
     */
    public List<StereoCenter> calculate(Molecule mol) {
        List<StereoCenter> centers = new ArrayList<StereoCenter>();
        if (mol == null || mol.isEmpty()) {
            return centers;
        }
        String[][] d = CdkConverter.cipDescriptors(mol);
        for (int i = 0; i < d[0].length; i++) {
            String s = d[0][i];
            if (s == null) {
                continue;
            }
            if (s.equalsIgnoreCase("R") || s.equalsIgnoreCase("S")) {
                centers.add(new StereoCenter(StereoCenter.TETRAHEDRAL, new int[] {i}, s));
            } else if (s.equals("M") || s.equals("P")) {
                centers.add(new StereoCenter(StereoCenter.AXIAL, new int[] {i}, s));
            }
        }
        for (int k = 0; k < d[1].length; k++) {
            String s = d[1][k];
            if (s == null) {
                continue;
            }
            MolBond b = mol.getBond(k);
            int a1 = mol.indexOf(b.getAtom1());
            int a2 = mol.indexOf(b.getAtom2());
            int[] atoms = {Math.min(a1, a2), Math.max(a1, a2)};
            if (s.equals("E") || s.equals("Z")) {
                centers.add(new StereoCenter(StereoCenter.CISTRANS, atoms, s));
            } else if (s.equals("M") || s.equals("P")) {
                centers.add(new StereoCenter(StereoCenter.ATROP, atoms, s));
            }
        }
        return centers;
    }

    /**
     * Builds a stereo descriptor calculator.
     */
    public static class Builder {

        public StereoDescriptorCalculator build() {
            return new StereoDescriptorCalculator();
        }
    }
}
