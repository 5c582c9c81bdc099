/*
 * Draws molecules as list cells. One panel instance is reused for every cell:
 * getListCellRendererComponent loads the cell's state into fields (index, selection, and a freshly
 * built printer scaled to fit), and the paint methods draw from that state. Each cell is width
 * plus spacing wide. It holds the molecule in a width by height box, a vertical separator in the
 * middle of the spacing, and blue corner brackets when the cell is selected.
 */
package com.beldetia.markush.components;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Abstract class for molecule renderer panels.
 */
public abstract class AbstractMoleculeCellRenderer extends JPanel implements ListCellRenderer {

    /**
     * These fields hold only the cell most recently passed to getListCellRendererComponent,
     * because the same panel renders every cell.
     */
    protected Molecule molecule;
    protected int index;
    protected boolean selected = false;
    /**
     * Molecule drawing area, always at the origin and width by height; the one object is reused
     * for every cell.
     */
    protected final Rectangle rect = new Rectangle();
    protected MolPrinter printer;
    protected final int width;
    protected final int height;
    protected final int spacing;

    public AbstractMoleculeCellRenderer(int width, int height, int spacing) {
        this.width = width;
        this.height = height;
        this.spacing = spacing;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        this.index = index;
        selected = isSelected;
        // A new printer per cell, carrying the display options shared through MolPrinterFactory.
        printer = MolPrinterFactory.newInstance();

        // Any value that is not a Molecule, null included, is drawn as an empty molecule instead
        // of failing.
        molecule = value instanceof Molecule ? (Molecule) value : new Molecule();
        printer.setMol(molecule);

        rect.setBounds(0, 0, width, height);
        // The largest scale that fits the box is used, so every molecule is fitted into width by
        // height.
        printer.setScale(printer.maxScale(rect));

        // Only the width is padded, by spacing, to leave room for the separator to the right of
        // the drawing.
        Dimension dimension = new Dimension(width + spacing, height);
        setPreferredSize(dimension);

        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Colour changes go to a copy of the Graphics, and that copy is disposed before the
        // molecule is painted on the original g.
        Graphics2D g2 = (Graphics2D) g.create();

        g2.setColor(printer.getBackgroundColor());
        g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        g2.setColor(Color.BLACK);
        // The separator sits in the middle of the spacing: with width 100 and spacing 10 it runs
        // at x = 105 from y 5 to height - 5.
        g2.drawLine(rect.width + (spacing / 2), 5, rect.width + (spacing / 2), rect.height - 5);
        g2.dispose();

        printer.paint(g, rect);
    }

    @Override
    protected void paintBorder(Graphics g) {
        super.paintBorder(g);

        Graphics2D g2 = (Graphics2D) g.create();
        if (selected) {
            g2.setColor(Color.BLUE);

            // Each corner bracket is two pixels thick, and both its arms use a quarter of the
            // width; width 120 gives 30-pixel arms, vertical ones included.
            int length = rect.width / 4;
            g2.drawLine(0, 0, length, 0); //top left
            g2.drawLine(0, 1, length, 1); //top left
            g2.drawLine(0, 0, 0, length); //top left
            g2.drawLine(1, 0, 1, length); //top left

            g2.drawLine(rect.width - length, 0, rect.width, 0); //top right
            g2.drawLine(rect.width - length, 1, rect.width, 1); //top right
            g2.drawLine(rect.width, 0, rect.width, length); //top right
            g2.drawLine(rect.width - 1, 0, rect.width - 1, length); //top right

            g2.drawLine(0, rect.height - 1, length, rect.height - 1); //bottom left
            g2.drawLine(0, rect.height - 2, length, rect.height - 2); //bottom left
            g2.drawLine(0, rect.height - length - 1, 0, rect.height - 1); //bottom left
            g2.drawLine(1, rect.height - length - 1, 1, rect.height - 1); //bottom left

            g2.drawLine(rect.width - length, rect.height - 1, rect.width, rect.height - 1); //bottom right
            g2.drawLine(rect.width - length, rect.height - 2, rect.width, rect.height - 2); //bottom right
            g2.drawLine(rect.width, rect.height - length - 1, rect.width, rect.height - 1); //bottom right
            g2.drawLine(rect.width - 1, rect.height - length - 1, rect.width - 1, rect.height - 1); //bottom right
        }
        g2.dispose();
    }
}
