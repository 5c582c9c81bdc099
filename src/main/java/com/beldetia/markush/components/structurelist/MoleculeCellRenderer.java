/*
 * Draws each list cell through the shared molecule renderer at the list's size and spacing, then
 * tints the background by the validation status kept on the molecule: light red for INVALID, light
 * green for VALID and white otherwise.
 */
package com.beldetia.markush.components.structurelist;

import com.beldetia.markush.components.AbstractMoleculeCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * The renderer of the list cell values.
 */
class MoleculeCellRenderer extends AbstractMoleculeCellRenderer implements ListCellRenderer {

    private static final Color INVALID_BG_COLOR = new Color(255, 208, 208);

    private static final Color VALID_BG_COLOR = new Color(208, 255, 208);

    MoleculeCellRenderer() {
        super(ListView.SIZE, ListView.SIZE, ListView.SPACING);
    }

	@Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // This runs first so the inherited molecule and printer match this cell before its status
        // is read.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        switch (PropertyUtils.getStructureStatus(molecule)) {
            case INVALID:
                printer.setBackgroundColor(INVALID_BG_COLOR);
                break;
            case VALID:
                printer.setBackgroundColor(VALID_BG_COLOR);
                break;
            // UNKNOWN, including a missing property, gives a white background.
            default:
                printer.setBackgroundColor(Color.WHITE);
        }
		// The same component is returned for every cell and is reconfigured on each call.
		return this;
	}

}
