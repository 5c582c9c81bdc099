package com.beldetia.markush.components;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Shows a combo box item with the icon its text maps to.
 */
public class ComboBoxWithIconsRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    private final Map<String, ? extends Icon> icons;

    public ComboBoxWithIconsRenderer(Map<String, ? extends Icon> icons) {
        this.icons = icons;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setIcon(value == null ? null : icons.get(value.toString()));
        return this;
    }
}
