package com.beldetia.markush.components.editors;

import com.beldetia.markush.components.AbstractMoleculeCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.JList;

/**
 * Draws a member of a {@link FragmentList}, framed in its hit colour if it has one.
 */
class MoleculeCellRenderer extends AbstractMoleculeCellRenderer {

    private static final long serialVersionUID = 1L;

    private Color hitColor;

    MoleculeCellRenderer() {
        super(FragmentList.SIZE, FragmentList.SIZE, FragmentList.SPACING);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        printer.setBackgroundColor(Color.WHITE);
        List<Color> colors = list instanceof FragmentList ? ((FragmentList) list).getColorList() : null;
        hitColor = colors != null && index < colors.size() ? colors.get(index) : null;
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (hitColor != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(hitColor);
            g2.drawRect(rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3);
            g2.drawRect(rect.x + 2, rect.y + 2, rect.width - 5, rect.height - 5);
            g2.dispose();
        }
    }
}
