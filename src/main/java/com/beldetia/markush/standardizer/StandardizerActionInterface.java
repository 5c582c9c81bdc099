/*
 * Defines one standardization step that operates on a fragment model.
 */
package com.beldetia.markush.standardizer;

import com.beldetia.markush.model.FragmentModel;

interface StandardizerActionInterface {

    public void run(FragmentModel fragmentModel);
}
