/*
 * Shows the fragment molecules of one R-group from a GuiFragmentModel as a single-row,
 * horizontally wrapping Swing list, and keeps its selection in step with the model's selection
 * model both ways. updateList rebuilds the rows for the current rGroupId, restores the model's
 * selection and reloads hit colors. User selection changes go to the model through valueChanged,
 * and model-side changes come back through stateChanged. Double-clicks and a popup menu pass edits
 * to the shared EditorFrame instance. In curator mode the popup fires a linking property so a
 * reference can later be stored through linkReference.
 */
package com.beldetia.markush.components.editors;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.icons.Icons;
import com.beldetia.markush.datatransfer.FragmentTransferHandler;
import com.beldetia.markush.docviewer.ReferenceLinkingClient;
import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.model.HitColoringController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

/**
 * Responsible for redrawing the RGroups and handling the events.
 */
public class FragmentList extends JList implements FragmentEditor, ListSelectionListener, ChangeListener, ReferenceLinkingClient {

	static final int SIZE = 100;
	static final int SPACING = 6;
	/**
	 * Starts at 0 until setRGroupId is called; every model lookup, selection sync and editor call
	 * uses it.
	 */
	private int rGroupId;
	private final GuiFragmentModel fragModel;
	private final MouseAdapter mouseAdapter = new MouseAdapterImpl();
	private final EditorFrame editorFrame = EditorFrame.getInstance();
	private final boolean curatorMode;
	/**
	 * Stays null until updateList or updateColors first runs.
	 */
	private List<Color> colorList;


	protected FragmentList(final GuiFragmentModel fragModel, boolean curatorMode) {
		if(null == fragModel) {
			throw new IllegalArgumentException("Model can't be null");
		}
		this.fragModel = fragModel;
		this.curatorMode = curatorMode;
		// Model-side selection changes reach this list through stateChanged.
		fragModel.getSelectionModel().addSelectionListener(this);
		// SIZE plus SPACING gives fixed cells 106 pixels wide.
		setFixedCellWidth(SIZE + SPACING);

		setLayoutOrientation(JList.HORIZONTAL_WRAP);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setCellRenderer(new MoleculeCellRenderer());
		setVisibleRowCount(1);

        setTransferHandler(new FragmentTransferHandler());

        addListSelectionListener(this);
        // The adapter is kept in a field so setEditable can remove and re-add this same instance.
        addMouseListener(mouseAdapter);
	}


	@Override
	public int getTargetRGroupId() {
		return rGroupId;
	}


	public void setRGroupId(int rGroupId) {
		this.rGroupId = rGroupId;
		updateList();
	}


	private class MouseAdapterImpl extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
	       	if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2
	       			&& FragmentList.this.isEditable()) {
	       		int index = locationToIndex(e.getPoint());
	       		// locationToIndex gives -1 only when the list has no entries, so clicks on an
	       		// empty list open nothing.
	       		if(index != -1){
	       			setSelectedIndex(index);
	       			editorFrame.editFragment(fragModel, rGroupId, index);
	       		}
	       	}
		}

		@Override
		public void mousePressed(MouseEvent e) {
	       	doPopUp(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
	       	doPopUp(e);
		}
	}



	private void doPopUp(MouseEvent e) {
		// Both press and release are checked because platforms differ on which of the two is the
		// popup trigger.
		if(e.isPopupTrigger() && isEditable()) {
        	// The editor frame is hidden before the menu is shown.
        	editorFrame.setVisible(false);
        	final FragmentPopUp fragmentPopUp = new FragmentPopUp(e);
        	fragmentPopUp.show(FragmentList.this, e.getX(), e.getY());
		}
	}

	/**
	 * Defines the pop-up menu with the fragment editing actions.
	 */
	protected class FragmentPopUp extends JPopupMenu {
		final JMenuItem editFragment = new JMenuItem("Edit selected fragment...", Icons.getIcon("marvin/sketch_mode16.png"));
        final JMenuItem addFragment = new JMenuItem("Add new fragment...", Icons.getIcon("common/add16.png"));
        final JMenuItem removeFragment = new JMenuItem("Remove selected fragment(s)", Icons.getIcon("common/remove16.png"));
        final JMenuItem addReference = new JMenuItem("Add reference to document...");

        FragmentPopUp(final MouseEvent mouseEvent){
        	add(editFragment);
        	add(addFragment);
        	add(removeFragment);

        	if(curatorMode){
        		addSeparator();
    			add(addReference);
    			addReference.addActionListener(new ActionListener() {

    				@Override
    				public void actionPerformed(ActionEvent e) {
    					// The index comes from the mouse event that opened the menu, so the
    					// fragment under the cursor is selected before the linking property is
    					// fired.
    					int index = locationToIndex(mouseEvent.getPoint());
    					setSelectedIndex(index);
    					firePropertyChange("LINKING_SUPPORT_PROPERTY", null, FragmentList.this);
    				}
    			});
        	}

        	// add action listeners
        	removeFragment.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		        	// Deletes the model's current selection, which valueChanged keeps equal to the
		        	// list's selection.
		        	fragModel.deleteSelection();
				}
			});

        	editFragment.addActionListener(new ActionListener() {
                   @Override
                   public void actionPerformed(ActionEvent e) {
                	   // Uses the point where the menu was opened, not the current selection, so
                	   // the fragment that was right-clicked is the one edited.
                	   int index = locationToIndex(mouseEvent.getPoint());
                	   setSelectedIndex(index);
                	   editorFrame.editFragment(fragModel, rGroupId, index);
                   }
               });

        	addFragment.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					editorFrame.addFragment(fragModel, rGroupId);
				}
			});
		}
	}

	/**
	 * Updates the list with the current fragment model content.
	 */
	public void updateList() {
		Vector<Molecule> vector = new Vector<Molecule>();
		List<Molecule> fragList = fragModel.getFragments(rGroupId);
		for (Molecule mol : fragList) {
			HitColoringController.createDocumentFor(mol);// fill highlight flags
			vector.add(mol);
		}
		removeListSelectionListener(this);
		setListData(vector);
		// setListData clears the list selection, so the model's selection for this R-group is
		// reapplied afterwards.
		int[] selection = fragModel.getSelectionModel().getSelection(rGroupId);
		setSelectedIndices(selection);
		addListSelectionListener(this);
		// An empty list keeps a 106 by 122 pixel area so the row stays visible. Otherwise a null
		// preferred size lets the list size itself from its cells.
		if(vector.isEmpty()){
			setPreferredSize(new Dimension(SIZE + SPACING, SIZE + SPACING + 16));
		}
		else{
			setPreferredSize(null);
		}
		repaint();
		updateColors();
	}

	public void updateColors(){
		// The color list is replaced as a whole from the hit coloring controller for the current
		// R-group.
		colorList = fragModel.getHitColoringController().getColorIndexes(rGroupId);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Every selection change, by mouse or keyboard, is pushed to the model. Programmatic calls
		// like setSelectedIndices in updateList run with this listener detached.
		int[] selectedIndices = getSelectedIndices();
		fragModel.getSelectionModel().setSelection(rGroupId, selectedIndices);
	}

	@Override
	public GuiFragmentModel getFragmentModel() {
		return fragModel;
	}


	@Override
	public void stateChanged(ChangeEvent event) {
		int[] selection = fragModel.getSelectionModel().getSelection(rGroupId);
		// The listener is detached so that applying the model's selection does not echo it back
		// through valueChanged.
		removeListSelectionListener(this);
		setSelectedIndices(selection);
		addListSelectionListener(this);
	}

	public List<Color> getColorList() {
		return colorList;
	}

	public void setEditable(boolean editable){
		// Removing first means repeated calls with true still leave only one registration.
		removeMouseListener(mouseAdapter);
		if(editable){
			addMouseListener(mouseAdapter);
		}
	}

	@Override
	public Molecule getTargetStructure(){
		// Works on the molecule returned by cloneMoleculeWithDocument and strips colors from its
		// document when there is one, so the result carries no hit highlighting.
		final Molecule selectedValue = (Molecule)getSelectedValue();
		final Molecule targetMol = selectedValue.cloneMoleculeWithDocument();
		MDocument document = targetMol.getDocument();
		if(document != null){
			document.removeColorsFromMolecules();
		}
		return targetMol;
	}

	@Override
	public void linkReference(String ref){
		int selectedIndex = getSelectedIndex();
		// Does nothing without a selection or with a null or empty ref. Otherwise the colorless
		// molecule is stored back at the same index together with ref.
		if(selectedIndex != -1 && StringUtils.isNotEmpty(ref)){
			Molecule value = ((Molecule) getSelectedValue()).cloneMoleculeWithDocument();
			if(value.getDocument() != null){
				value.getDocument().removeColorsFromMolecules();
			}
			fragModel.setFragment(rGroupId, selectedIndex, value, ref);
		}
	}

	@Override
	public String getContextKey(){
		return fragModel.getContextKey();
	}

	@Override
	public boolean isEditable(){
		return fragModel.isEditable();
	}
}
