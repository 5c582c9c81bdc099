package com.beldetia.markush.model;

/**
 * Hears the changes of a {@link GuiFragmentModel} and, after each, the end of its check.
 */
public interface FragmentModelCheckListener extends FragmentModelListener {

    void modelValidated(GuiFragmentModel fragmentModel);
}
