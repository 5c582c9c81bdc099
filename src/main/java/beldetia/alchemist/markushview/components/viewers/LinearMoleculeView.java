package beldetia.alchemist.markushview.components.viewers;

import beldetia.struc.Molecule;

import java.awt.BasicStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A linear view for molecules. This is a general component for all views where molecules are shown only in one direction (horizontal or vertical). 
 */
public class LinearMoleculeView extends JPanel {

	private static final long serialVersionUID = -341731579595741305L;

	private List<Molecule> moleculeList = null;
	private JScrollPane scroll = null;
	private JPanel itemHolder = null;

	private boolean showArrows = false;
	private boolean smoothScroll = true;
	private boolean isAdjusting = false;

	private Set<ListSelectionListener> listSelectionListeners = null;

	/**
	 * Reads moleculeList at its index on every paint, so the index must stay valid for the current
	 * list.
	 */
	private class MoleculeViewPanel extends JPanel {

		private static final long serialVersionUID = -310731578141317141L;
		private final int index;

		MoleculeViewPanel(int index) {
			this.index = index;
			// Goes through the lazy getter because this may run before itemHolder has been
			// created.
			setBackground(getItemHolder().getBackground());
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			Molecule mol = moleculeList.get(index);
			Dimension dim = getHorizontalDimension(mol.isReaction());
			MoleculePainter.drawMolecule(mol, g, dim);
		}

	}

	public LinearMoleculeView() {
		this(new ArrayList());
	}

	LinearMoleculeView(List<Molecule> list) {
		moleculeList = list;
		listSelectionListeners = new HashSet<ListSelectionListener>();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		CardLayout cl = new CardLayout();
		this.setLayout(cl);
		// A single card makes the scroll pane fill the whole component.
		this.add(getScroll(), "");
		// getScroll has already created itemHolder, which initComponents uses directly.
		initComponents();
	}

	/**
	 * This method returns the molecule list displayed by the component
	 * @return
	 */
	public List<Molecule> getMoleculeList() {
		return moleculeList == null ? (List<Molecule>) Collections.EMPTY_LIST
				: moleculeList;
	}

	/**
	 * This method sets the molecule list displayed by the component
	 */
	public void setMoleculeList(List<Molecule> list) {
		setMoleculeList(list, null, null);
	}

	/**
	 * This method sets the molecule list displayed by the component.
	 * The reaction names map and the names array are currently ignored.
	 */
	public void setMoleculeList(List<Molecule> moleculeList,
			Map<String, String> reactionNamesMap, String[] lineNamesArray) {
		this.moleculeList = moleculeList;
		// The selection is lost when the list changes.
		fireSelectionValueChanged(-1,-1,isAdjusting);
		initComponents();
	}

	/**
	 * This method initializes scroll
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getScroll() {
		if (scroll == null) {
			scroll = new JScrollPane();
			scroll.setBorder(null);
			scroll.setOpaque(false);
			scroll
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			scroll.setViewportView(getItemHolder());
			scroll.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// Smooth scrolling moves 10 pixels per unit; otherwise one step is the full
					// component width.
					scroll.getVerticalScrollBar().setUnitIncrement(
							smoothScroll ? 10 : getWidth());
					scroll.getHorizontalScrollBar().setUnitIncrement(
							smoothScroll ? 10 : getWidth());
				}
			});
		}
		return scroll;
	}

	/**
	 * Sets the unit increment of both scroll bars.
	 * 
	 * @param i
	 */
	public void setUnitIncrement(int i) {
		getScroll().getVerticalScrollBar().setUnitIncrement(i);
		getScroll().getHorizontalScrollBar().setUnitIncrement(i);
	}

	public void setBlockIncrement(int i) {
		getScroll().getVerticalScrollBar().setBlockIncrement(i);
		getScroll().getHorizontalScrollBar().setBlockIncrement(i);
	}

	/**
	 * This method initializes panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getItemHolder() {
		if (itemHolder == null) {
			itemHolder = new JPanel();
			itemHolder.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
		}
		return itemHolder;
	}

	private void initComponents() {
		// Rebuilds every item panel. Item sizes come from the current visible height, so this must
		// run again after a resize or a list change.
		itemHolder.removeAll();
		if (moleculeList != null) {
			for (int i = 0; i < moleculeList.size(); i++) {
				Molecule mol = moleculeList.get(i);
				MoleculeViewPanel panel = new MoleculeViewPanel(i);
				
				// Arrow panels go before every molecule except the first, so n molecules get n-1
				// arrows. Each arrow is half as wide as the molecule panel that follows it.
				if (showArrows && i != 0) {
					JPanel pnl = new JPanel() {
						private static final long serialVersionUID = 5579023196979479628L;
						/**
						 * Returns an y value of a point defined by the cylindrical coordinates.
						 * @param len the distance from 0,0
						 * @param dir the direction from x axis clockwise(!) in radians
						 */
						private int yCor(int len, double dir){
							// Angle 0 points along +y, which is why y uses cos and x uses sin. For
							// example, len 5 at dir 0 gives (0, 5).
							return (int) (len*Math.cos(dir));
						}
						/**
						 * Returns an x value of a point defined by the cylindrical coordinates.
						 * @param len the distance from 0,0
						 * @param dir the direction from x axis clockwise(!) in radians
						 */
						private int xCor(int len, double dir){
							return (int) (len*Math.sin(dir));
						}
						/**
						 * Draws an arrow between two points
						 */
						private void drawArrow(Graphics2D g2d, int xStart, int yStart, int x, int y, float stroke) {
							//direction from the beginning point to the end
							double aDir=Math.atan2(xStart-x,yStart-y);
							// The shaft uses whatever stroke g2d already has. The stroke argument
							// only sizes the head.
							g2d.drawLine(x, y, xStart, yStart);
							g2d.setStroke(new BasicStroke(1f));
							Polygon arrowHead=new Polygon();
							//the length of the stroke of the arrow
							int wingLength=4+(int)(2*stroke); 
							//the length of the arrow
							int tipLength=4+(int)stroke;
							// The head's point is at (x,y). The wings reach back toward the start
							// at ±0.5 rad, and the shorter middle point forms the notch. With
							// stroke 1.5 the wings are 7 px and the notch is 5 px.
							arrowHead.addPoint(x,y); //beginning of the stroke
							arrowHead.addPoint(x+xCor(wingLength, aDir+.5),y+yCor(wingLength, aDir+.5));
								
							arrowHead.addPoint(x+xCor(tipLength, aDir),y+yCor(tipLength, aDir)); //tip/point of arrow
							arrowHead.addPoint(x+xCor(wingLength, aDir-.5),y+yCor(wingLength, aDir-.5));
							
							arrowHead.addPoint(x,y); //beginning of the stroke again
							g2d.drawPolygon(arrowHead);
							g2d.fillPolygon(arrowHead);
						}
						
						public void paint(final Graphics g) {
							super.paint(g);
							
							Graphics2D g2 = (Graphics2D) g;
							Dimension dim = getSize();
							// Points right, at mid-height, from 10 px inside the left edge to 10
							// px inside the right edge.
							drawArrow(g2, 10, dim.height/2, dim.width-10, dim.height/2, 1.5f);
						}
					};
					pnl.setOpaque(false);
					Dimension dim = getHorizontalDimension(mol.isReaction());
					dim.width = dim.width / 2;
					pnl.setPreferredSize(dim);
					itemHolder.add(pnl);
				}
				panel.setPreferredSize(getHorizontalDimension(mol.isReaction()));
				itemHolder.add(panel);
			}
		}
		updateUI();
	}

	/**
	 * Make the view "a bit" smaller. The main goal is to get the panels get away from the scroll bar.
	 * @param isReaction
	 * @return
	 */
	private Dimension getHorizontalDimension(boolean isReaction) {
		// Derived from itemHolder's visible height minus twice the vertical gap. Molecules are
		// square; reactions are twice as wide as tall. For example, with height 100 and vgap 1 a
		// molecule is 98x98 and a reaction is 198x98. With height 0 before layout, the result is
		// negative.
		Dimension hdim = new Dimension();
		
		int base = isReaction ? itemHolder.getVisibleRect().height * 2
				: itemHolder.getVisibleRect().height;
		
		//Only the vertical gap is taken into account
		int diff = ((FlowLayout)itemHolder.getLayout()).getVgap() * 2;
		
		hdim.width = base - diff;
		hdim.height = isReaction ? base / 2 - diff : hdim.width;
		return hdim;
	}

	public void redoLayout() {
		initComponents();
	}

	/**
	 * Routed through the lazy getter because Swing may call this during JPanel construction,
	 * before itemHolder exists.
	 */
	public void setBackground(Color bg) {
		getItemHolder().setBackground(bg);
	}

	public Color getBackground() {
		return getItemHolder().getBackground();
	}

	public void setShowArrows(boolean value) {
		showArrows = value;
	}

	public boolean isShowArrows() {
		return showArrows;
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		listSelectionListeners.add(listener);
	}

	public ListSelectionListener[] getListSelectionListeners() {
		return listSelectionListeners
				.toArray(new ListSelectionListener[listSelectionListeners
						.size()]);
	}

	public void removeListSelectionListener(ListSelectionListener listener) {
		listSelectionListeners.remove(listener);
	}

	/**
	 * Listeners are kept in a HashSet, so they are notified in no fixed order, and adding one
	 * twice has no effect.
	 */
	protected void fireSelectionValueChanged(final int firstIndex, final int lastIndex,
			final boolean isAdjusting) {
		ListSelectionEvent event = new ListSelectionEvent(this, firstIndex,
				lastIndex, isAdjusting);
		Iterator<ListSelectionListener> iterator = listSelectionListeners
				.iterator();
		while (iterator.hasNext()) {
			iterator.next().valueChanged(event);
		}
	}

	public void setAdjusting(boolean isAdjusting) {
		this.isAdjusting = isAdjusting;
	}

	public boolean isAdjusting() {
		return isAdjusting;
	}

	/**
	 * Applies at once; the resize listener uses width instead of height when it resets the
	 * increments.
	 */
	public void setSmoothScroll(boolean value) {
		this.smoothScroll = value;
		scroll.getVerticalScrollBar().setUnitIncrement(
				value ? 10 : getHeight());
		scroll.getHorizontalScrollBar().setUnitIncrement(
				value ? 10 : getHeight());
	}
	
	public boolean isSmoothScroll() {
		return smoothScroll;
	}
}
