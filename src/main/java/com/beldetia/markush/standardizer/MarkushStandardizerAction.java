package com.beldetia.markush.standardizer;

import com.beldetia.markush.model.FragmentModel;

/**
 * A standardizer step that changes a Markush structure, given as a fragment model, in place.
 */
public abstract class MarkushStandardizerAction {

    abstract void run(FragmentModel fragmentModel);
}
