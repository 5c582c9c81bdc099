package com.beldetia.markush.model;

import beldetia.struc.Molecule;

/**
 * The headless fragment model: no selection, events or checks.
 */
public class DefaultFragmentModel extends FragmentModel {

    public DefaultFragmentModel(Molecule markush) {
        super(markush);
    }
}
