/*
 * A tooltip fixed at 300 by 300 pixels that shows a molecule drawing in a MoleculePanel. It is
 * placed above the pointer by moving the mouse y position up by 300.
 */
package com.beldetia.markush.components;

import beldetia.struc.Molecule;

import com.beldetia.markush.components.viewers.MoleculePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JToolTip;

public class MoleculeToolTip extends JToolTip {

    public MoleculeToolTip(Molecule molecule) {
        setLayout(new BorderLayout());
        
        MoleculePanel molPanel = new MoleculePanel(molecule);
        molPanel.setOpaque(false);
        
        add(new JLabel(getToolTipText()));
        add(molPanel);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(300, 300);
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        return new Point(event.getX(), event.getY() - 300);
    }

    /**
     * Uses the same 300-pixel upward offset as getToolTipLocation, for callers that place the tip
     * themselves.
     */
    public static Point createToolTipLocation(MouseEvent event) {
        return new Point(event.getX(), event.getY() - 300);
    }
}
