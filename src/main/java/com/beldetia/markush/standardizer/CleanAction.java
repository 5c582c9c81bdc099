/*
 * Runs the library Cleaner on the model's Markush molecule and then stores that molecule back into
 * the model with setMarkushMolecule.
 */
package com.beldetia.markush.standardizer;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.model.FragmentModel;

/**
 * This action applies the 2D Cleaner to the input structure.
 */
public final class CleanAction extends MarkushStandardizerAction {

    @Override
    public void run(FragmentModel fragmentModel) {

        RgMolecule markushMolecule = fragmentModel.getMarkushMolecule();
        Cleaner.clean(markushMolecule, 2);
        fragmentModel.setMarkushMolecule(markushMolecule);
    }
}
