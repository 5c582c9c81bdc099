package com.beldetia.markush.components.editors;

import beldetia.alchemist.markushview.components.editors.MoleculeCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a {@link MarkushTreeNode}: its caption over its molecule (when the tree displays
 * structures), framed in the node's colour: tagged, else selected, else its default.
 */
class MarkushTreeCellRenderer extends MoleculeCellRenderer implements TreeCellRenderer {

    private static final long serialVersionUID = 1L;
    private static final int CAPTION_HEIGHT = 18;

    private MarkushTree tree;

    @Override
    public Component getTreeCellRendererComponent(JTree jTree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        this.selected = selected;
        this.tree = (MarkushTree) jTree;
        MarkushTreeNode node = (MarkushTreeNode) value;
        removeAll();
        setLayout(new BorderLayout());
        JLabel caption = new JLabel(node.getNodeCaption(), SwingConstants.LEFT);
        caption.setFont(jTree.getFont());
        caption.setPreferredSize(new Dimension(tree.getNodeSize(), CAPTION_HEIGHT));
        add(caption, BorderLayout.NORTH);
        Color color = node.isTagged() ? node.getTaggedBorderColor()
            : selected ? node.getSeletedBorderColor() : node.getDefaultBorderColor();
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
            BorderFactory.createMatteBorder(2, 2, 2, 2, color)));
        int height = tree.isDisplayStructures() ? tree.getRowHeight() : CAPTION_HEIGHT + 8;
        rect.setBounds(4, CAPTION_HEIGHT + 4, tree.getNodeSize() - 8, height - CAPTION_HEIGHT - 8);
        printer.setMol(node.getMolecule());
        printer.setScale(printer.maxScale(rect));
        printer.setBackgroundColor(jTree.getBackground());
        setPreferredSize(new Dimension(tree.getNodeSize(), height));
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (tree != null && tree.isDisplayStructures() && rect.height > 0) {
            printer.paint(g, new Rectangle(rect));
        }
    }
}
