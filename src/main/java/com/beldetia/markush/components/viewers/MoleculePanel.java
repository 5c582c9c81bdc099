package com.beldetia.markush.components.viewers;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import com.beldetia.markush.components.MolPrinterFactory;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Shows a molecule scaled to the panel, painted by a printer with the common display options
 * ({@link MolPrinterFactory}); the background is painted only when the panel is opaque.
 */
public class MoleculePanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final int MARGIN = 5;

    private final MolPrinter printer = MolPrinterFactory.newInstance();
    private Molecule molecule;

    public MoleculePanel() {
        this(new Molecule());
    }

    public MoleculePanel(Molecule molecule) {
        setBackground(java.awt.Color.WHITE);
        setMolecule(molecule);
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule == null ? new Molecule() : molecule;
        printer.setMol(this.molecule);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle r = new Rectangle(MARGIN, MARGIN, getWidth() - 2 * MARGIN, getHeight() - 2 * MARGIN);
        if (r.width <= 0 || r.height <= 0 || molecule.isEmpty()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        printer.setMol(molecule);
        printer.setBackgroundColor(getBackground());
        printer.setScale(printer.maxScale(r));
        printer.paint(g2, r);
        g2.dispose();
    }
}
