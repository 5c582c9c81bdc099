/*
 * Draws each tree node as a caption above a molecule picture, reusing one component for every
 * cell. getTreeCellRendererComponent stores the node, rebuilds the caption, sizes the drawing area
 * from the tree's node size and row height, and configures the inherited printer; painting later
 * reads that stored state. Border colors come from the node, with tagged taking precedence over
 * selected, and selected over default. Selected cells also get corner brackets in the selection
 * border color.
 */
package beldetia.alchemist.markushview.components.editors;

import beldetia.alchemist.markushview.components.MolPaintingPropeties;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.TreeCellRenderer;

public class MoleculeTreeCellRenderer extends MoleculeCellRenderer implements TreeCellRenderer{
	private static final long serialVersionUID = 8441129526110928655L;
	/**
	 * Read once when the class loads, falling back to blue when the look and feel defines no
	 * color.
	 */
	static final Color SELECTION_BORDER_COLOR = UIManager.getColor("Tree.selectionBorderColor") == null ? Color.BLUE: UIManager.getColor("Tree.selectionBorderColor");
	
	MoleculeTreeNode node = null;
	
	protected boolean selected = false;
	protected Molecule molecule = null;	
	protected Font font = null;	
	protected MoleculeTree molTree;
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		this.selected = selected;
		this.node = (MoleculeTreeNode)value;
		this.molecule = node.getMolecule();
		this.molTree = (MoleculeTree)tree;
		// The same component serves every cell, so earlier captions must be removed or they would
		// pile up.
		removeAll();
		setLayout(new BorderLayout());
		
		JLabel nodeCaption = new JLabel(node.getNodeCaption(), SwingConstants.LEFT);
		nodeCaption.setFont(tree.getFont());
		
		// The caption is 18 pixels high, which matches the 18-pixel offset of the picture area
		// below.
		nodeCaption.setPreferredSize(new Dimension(molTree.getNodeSize(), 18));		
		add(nodeCaption, BorderLayout.NORTH);
		setBorder(createBorder(node, selected));
		
		// With node size 110 and row height 110, the picture area is (0, 18, 110, 92).
		rect.setBounds(0, 18, molTree.getNodeSize(), molTree.getRowHeight() - 18);
		
		MolPaintingPropeties paintingPropeties = MolPaintingPropeties.getInstance();
		printer.setDispopts(paintingPropeties.getDispopts());
		printer.setDispoptsExt(paintingPropeties.getDispoptsExt());
		printer.setMol(molecule);
		if (molTree.isDisplayMolecules()){
			nodeCaption.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, getColor(node, selected)));
			// The box is inset by 5 pixels on every side, e.g. 110×92 becomes 100×82 at (5, 5);
			// maxScale picks the scale for that box.
			Rectangle scale = new Rectangle(rect);
			scale.x = 5;
			scale.y = 5;
			scale.width -= 10;
			scale.height -= 10;
			printer.setScale(printer.maxScale(scale));	
			printer.setBackgroundColor(tree.getBackground());	
		}
		
		
		setPreferredSize(rect.getSize());

		return this;
	}	
	
	@Override
	protected void paintComponent(Graphics g) {
		// With molecules off, only the border and the caption label are drawn, because child
		// components are painted separately from paintComponent.
		if (molTree.isDisplayMolecules()){
			super.paintComponent(g);
		}
	}
	
	@Override
	protected void paintBorder(Graphics g) {
		super.paintBorder(g);
		if(selected){
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setColor(SELECTION_BORDER_COLOR);
			// Each corner gets a two-pixel-thick L whose arms are a quarter of the width, e.g. 110
			// / 4 = 27 by integer division. The bottom corners use the tree's row height.
			int length = rect.width / 4;
			int rowHeight = molTree.getRowHeight();
			g2.drawLine(0, 0, length, 0);
			g2.drawLine(0, 1, length, 1);
			g2.drawLine(0, 0, 0, length);
			g2.drawLine(1, 0, 1, length);
			g2.drawLine(rect.width - length, 0, rect.width, 0);
			g2.drawLine(rect.width - length, 1, rect.width, 1);
			g2.drawLine(rect.width -1, 0, rect.width - 1, length);
			g2.drawLine(rect.width -2, 0, rect.width - 2, length);
			g2.drawLine(0, rowHeight -1, length, rowHeight -1);
			g2.drawLine(0, rowHeight -2, length, rowHeight -2);
			g2.drawLine(0, rowHeight - length, 0, rowHeight);
			g2.drawLine(1, rowHeight - length, 1, rowHeight);
			g2.drawLine(rect.width - length, rowHeight -1, rect.width, rowHeight -1);
			g2.drawLine(rect.width - length, rowHeight -2, rect.width, rowHeight -2);
			g2.drawLine(rect.width -1, rowHeight - length, rect.width - 1, rowHeight);
			g2.drawLine(rect.width -2, rowHeight - length, rect.width - 2, rowHeight);
			g2.dispose();
		}
	}
	
	static Color getColor(MoleculeTreeNode node, Boolean selected) {
		// A missing node gets white; otherwise tagged takes precedence over selected, and selected
		// over default.
		if (node == null) {
			return Color.WHITE;
		}
		Color color =  Color.BLACK;
		if (node != null) {				
			if (node.isTagged()){				
				color = node.getTaggedBorderColor();
			}else if (selected){
				color = node.getSeletedBorderColor();
			}else{
				color = node.getDefaultBorderColor();
			}
		}
		return color;
	}
	
	static Border createBorder(MoleculeTreeNode node, Boolean selected){
		if (node == null) {
			return  null;		
		}
		// A 2-pixel empty margin wraps a 2-pixel colored line; a null node gets no border at all.
		Border selectionBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);		
		Border nodeBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, getColor(node, selected));		
		return BorderFactory.createCompoundBorder(selectionBorder, nodeBorder);
	}
}
