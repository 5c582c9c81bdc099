/*
 * Describes an editor's target: its fragment model, R-group id, context key and whether it can
 * edit.
 */
package com.beldetia.markush.components.editors;

import com.beldetia.markush.model.GuiFragmentModel;

public interface FragmentEditor {
    GuiFragmentModel getFragmentModel();

    int getTargetRGroupId();

    String getContextKey();

    boolean isEditable();
}
