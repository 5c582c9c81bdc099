package com.beldetia.calculations.solubility.fragments;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The molecule-level correction terms of the fragment based logS.
 */
public final class CorrectionFunctions {

    private CorrectionFunctions() {
    }

    /**
     * The corrections: the constant; the coefficient times the square root of the molecular
     * mass; the coefficient times the count of hydrophobic carbons (carbons bonded only to
     * carbons and hydrogens).
     */
    public static List<Function<Molecule, Double>> buildCorrectionList(final double constant,
            final double sqrtMolMassContr, final double hydrophobicCContr) {
        return ImmutableList.<Function<Molecule, Double>>of(
            new Function<Molecule, Double>() {
                public Double apply(Molecule mol) {
                    return constant;
                }
            },
            new Function<Molecule, Double>() {
                public Double apply(Molecule mol) {
                    return sqrtMolMassContr * Math.sqrt(mol.getMass());
                }
            },
            new Function<Molecule, Double>() {
                public Double apply(Molecule mol) {
                    return hydrophobicCContr * hydrophobicCarbonCount(mol);
                }
            });
    }

    /** The count of carbons whose neighbours are all carbons or hydrogens. */
    static int hydrophobicCarbonCount(Molecule mol) {
        int n = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (a.getAtno() != 6) {
                continue;
            }
            boolean onlyCH = true;
            for (int j = 0; j < a.getBondCount(); j++) {
                int l = a.getLigand(j).getAtno();
                onlyCH &= l == 6 || l == 1;
            }
            n += onlyCH ? 1 : 0;
        }
        return n;
    }
}
