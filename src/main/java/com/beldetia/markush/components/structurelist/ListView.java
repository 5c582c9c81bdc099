/*
 * Shows the rows of a DataModel as a single horizontal strip of molecule drawings and checks each
 * one against the current Markush structure in the background. Rows are re-checked when they are
 * inserted, when their structure column is updated, when they are edited or imported, and when the
 * fragment model reports a fragment or Markush change. Each check resets the row status to UNKNOWN
 * and starts a Validator thread that matches row copies against a Markush snapshot. The results
 * are written back on the event dispatch thread, where the renderer shows them as background
 * colors. The selection drives hit coloring in the fragment model's controller, and an editable
 * model adds drag-and-drop, double-click editing and a popup menu.
 */
package com.beldetia.markush.components.structurelist;

import beldetia.sss.search.MolSearch;
import beldetia.sss.search.SearchException;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.icons.Icons;
import com.beldetia.markush.components.MoleculeToolTip;
import com.beldetia.markush.components.editors.EditorFrame;
import com.beldetia.markush.datatransfer.FragmentTransferHandler;
import com.beldetia.markush.datatransfer.StructureHolder;
import com.beldetia.markush.docviewer.ReferenceLinkingClient;
import com.beldetia.markush.model.FragmentModelListener;
import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.model.HitColoringController;
import com.beldetia.markush.model.events.FragmentChangedEvent;
import com.beldetia.markush.model.events.FragmentModelEvent;
import com.beldetia.markush.model.events.MarkushChangedEvent;
import com.beldetia.markush.util.DocumentReferenceUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang.StringUtils;

/**
 * A list of molecule representations.
 */
public class ListView extends JList implements FragmentModelListener, StructureHolder, ReferenceLinkingClient {

    private static final Logger LOGGER = Logger.getLogger(ListView.class.getName());

    /**
     * Passed to MoleculeCellRenderer as the spacing around each drawing.
     */
    static final int SPACING = 6;

    /**
     * Passed to MoleculeCellRenderer as both the width and the height of a cell.
     */
    static final int SIZE = 100;

    private final GuiFragmentModel fragmentModel;

    /**
     * One instance is kept so that setEditable can remove it before adding it again, which keeps
     * the listener from being registered twice.
     */
    private final MouseAdapter mouseAdapter = new MouseAdapterImpl();

    private final TableModelListener modelListener = new TableModelListenerImpl();

    public ListView(DataModel dataModel, GuiFragmentModel fragmentModel) {
        super(dataModel);
        this.fragmentModel = fragmentModel;
        dataModel.addTableModelListener(modelListener);
        addListSelectionListener(new ListSelectionListenerImpl());
        setCellRenderer(new MoleculeCellRenderer());
        // Runs after super(dataModel) because setEditable reads isEditable from the installed
        // model.
        setEditable();
        fragmentModel.addFragmentModelListener(this);
        // With VERTICAL_WRAP and a visible row count of 1, each column holds one cell, so the
        // cells line up in a single horizontal row.
        setLayoutOrientation(JList.VERTICAL_WRAP);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setVisibleRowCount(1);
        // A non-null tooltip text registers the list with the ToolTipManager, which then calls
        // createToolTip for each hover.
        setToolTipText(""); // registers the ToolTip
    }

    @Override
    public void importData(Collection<Molecule> structures) {
        // The old size marks where the imported rows start. For example, with 5 rows and 3
        // imported structures this validates the range [5, 8).
        int sizeBefore = getModel().size();
        int count = getModel().bulkImport(structures);
        // Swing fires an int property change only when the two values differ, so listeners hear
        // about it only when bulkImport returned a count different from the number offered.
        firePropertyChange("IMPORT_DATA_PROPERTY", structures.size(), count);
        runValidation(sizeBefore, getModel().size());
    }

    @Override
    public Collection<String> getSelectionReferences() {
        int[] selectedIndices = getSelectedIndices();
        List<String> result = new ArrayList<String>();
        // Selected rows without a reference property are skipped, so the result can be shorter
        // than the selection, and it is empty when nothing is selected.
        for (int selectedIndex : selectedIndices) {
            Molecule mol = getModel().getMolecule(selectedIndex);
            String reference = DocumentReferenceUtils.getReferenceProperty(mol);
            if (reference != null) {
                result.add(reference);
            }
        }
        return result;
    }

    @Override
    public void modelChanged(FragmentModelEvent e) {
        // Other event types leave the statuses untouched.
        if (e instanceof FragmentChangedEvent || e instanceof MarkushChangedEvent) {
            DataModel listModel = getModel();
            // Every row goes back to UNKNOWN, and the repaint shows them white until the new
            // results arrive.
            for (int i = 0; i < listModel.size(); i++) {
                Molecule mol = listModel.getMolecule(i);
                PropertyUtils.setStructureStatus(mol, PropertyUtils.StructureStatus.UNKNOWN);
            }
            repaint();

            runValidation(0, listModel.size());
        }
    }

    @Override
	public JToolTip createToolTip() {
        // This is null when the pointer is outside the list.
        Point mousePosition = getMousePosition();
        if (mousePosition == null) {
            return super.createToolTip();
        }
        // locationToIndex returns the nearest cell, so -1 comes back only for an empty list.
        int index = locationToIndex(mousePosition);
        if (index == -1) {
            return super.createToolTip();
        }
        Molecule mol = getModel().getElementAt(index);
        return new MoleculeToolTip(mol);
	}

    @Override
	public Point getToolTipLocation(MouseEvent e) {
        // The placement is taken from MoleculeToolTip, so it is the same as for other molecule
        // tooltips.
        return MoleculeToolTip.createToolTipLocation(e);
	}

	private class TableModelListenerImpl implements TableModelListener {
        @Override
		public void tableChanged(final TableModelEvent e) {
            // Inserts are always checked, but updates are checked only when they touch the
            // structure column. Edits to other columns keep the current status.
            boolean checkNeeded = e.getType() == TableModelEvent.INSERT;
            checkNeeded |= e.getType() == TableModelEvent.UPDATE && e.getColumn() == DataModel.STRUCTURE_COLUMN_INDEX;
            if (checkNeeded) {
                // The event range is inclusive while runValidation takes an exclusive end. For
                // example, inserting rows 2 through 4 resets three rows and calls runValidation(2,
                // 5).
                for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                    Molecule mol = getModel().getMolecule(i);
                    PropertyUtils.setStructureStatus(mol, PropertyUtils.StructureStatus.UNKNOWN);
                }
                runValidation(e.getFirstRow(), e.getLastRow() + 1);
                repaint();
            }
		}
    }

    @Override
    public Molecule getTargetStructure() {
        int selectedIndex = getSelectedIndex();
        // This expects a selected row. The clone carries its document, and its colors are stripped
        // so the caller gets an uncolored copy while the row keeps its hit coloring.
        Molecule targetMolecule = getModel().getMolecule(selectedIndex).cloneMoleculeWithDocument();
		MDocument document = targetMolecule.getDocument();
		if (document != null) {
			document.removeColorsFromMolecules();
		}
        return targetMolecule;
    }

    @Override
    public void linkReference(String ref) {
        // Nothing is linked unless a row is selected and the reference is non-empty.
        if (getSelectedIndex() != -1 && StringUtils.isNotEmpty(ref)) {
            getModel().linkReference(getSelectedIndex(), ref);
        }
    }

    private class ListSelectionListenerImpl implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent event) {
            // Intermediate events during a drag selection are ignored, so the hits are recolored
            // once, when the selection settles.
            if (!event.getValueIsAdjusting()) {
                updateHitColoring();
            }
        }
    }

    private void updateHitColoring() {
        int[] selectedIndices = getSelectedIndices();
        // All hits are cleared and then each selected molecule is marked, so an empty selection
        // leaves nothing marked. If one row fails with SearchException, it is logged at FINEST and
        // the remaining rows are still marked.
        fragmentModel.getHitColoringController().clearHit();
        for (int index : selectedIndices) {
            try {
                fragmentModel.getHitColoringController().markHit(getModel().getMolecule(index));
            } catch (SearchException e) {
                LOGGER.log(Level.FINEST, "Can't mark the hit", e);
            }
        }
    }

	/**
	 * Replaces the row, resets its status and validates only that row, as the range [index, index
	 * + 1).
	 */
	public void editStructure(int index, Molecule molecule) {
        getModel().setMolecule(index, molecule);
        PropertyUtils.setStructureStatus(molecule, PropertyUtils.StructureStatus.UNKNOWN);
        runValidation(index, index + 1);
        repaint();
	}

    /**
     * The range is half-open. The Markush is cloned here on the calling thread, so the background
     * check works on a snapshot that later edits do not change. Each call starts its own thread.
     */
    public void runValidation(int indexFrom, int indexTo) {
        Molecule markush = fragmentModel.getMarkushMolecule().clone();
        Validator validator = new Validator(markush, indexFrom, indexTo);
        new Thread(validator).start();
    }

    private class Validator implements Runnable {

        final Molecule markush;

        final int indexFrom;

        final int indexTo;

        final Molecule[] queries;

        final Molecule[] copies;

        Validator(Molecule markush, int indexFrom, int indexTo) {
            this.markush = markush;
            this.indexFrom = indexFrom;
            this.indexTo = indexTo;
            // The rows and their copies are taken on the calling thread, like the Markush.
            this.queries = new Molecule[Math.max(0, indexTo - indexFrom)];
            this.copies = new Molecule[queries.length];
            for (int i = 0; i < queries.length; i++) {
                queries[i] = getModel().getMolecule(indexFrom + i);
                copies[i] = queries[i].clone();
            }
        }

        @Override
        public void run() {
            // One searcher is reused for all rows in the range.
            MolSearch searcher = HitColoringController.createSearcher();
            for (int i = indexFrom; i < indexTo; i++) {
                validateStructure(searcher, i);
            }
            // This is posted after every status update from validateStructure, and invokeLater
            // runs tasks in order, so hit coloring is refreshed only after all statuses are set.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updateHitColoring();
                }
            });
        }

        protected void validateStructure(MolSearch searcher, int index) {
            // The arrays are offset by indexFrom. For example, with indexFrom 5, row 7 uses slot
            // 2. The row copy is the query and the Markush snapshot is the target.
            final Molecule query = queries[index - indexFrom];
            searcher.setQuery(copies[index - indexFrom]);
            searcher.setTarget(markush);
            try {
                // A match gives VALID (green) and no match gives INVALID (red). If a
                // SearchException occurs, the row status is left unchanged.
                final boolean matching = searcher.isMatching();
                // run in event dispatch thread to avoid possible concurrent access of the molecule
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // The status goes on the live row object, not on the copy the searcher
                        // used.
                        PropertyUtils.setStructureStatus(query, matching ? PropertyUtils.StructureStatus.VALID : PropertyUtils.StructureStatus.INVALID);
                        repaint();
                    }
                });
            } catch (SearchException e) {
                LOGGER.log(Level.FINEST, "SearchException during the structure validation", e);
            }
        }

    }

	/**
	 * Everything is cleared first and then added back only for an editable model, so repeated
	 * calls never stack handlers. A read-only list gets no drag-and-drop, no popup and no
	 * double-click editing.
	 */
	private void setEditable() {
        setTransferHandler(null);
        removeMouseListener(mouseAdapter);
        if (getModel().isEditable()) {
            setTransferHandler(new FragmentTransferHandler());
            addMouseListener(mouseAdapter);
        }
    }

	private class MouseAdapterImpl extends MouseAdapter {

		@Override
        public void mousePressed(MouseEvent e) {
			// Both press and release are checked because platforms differ on which of them is the
			// popup trigger.
			doPopUp(e);
		}

		@Override
        public void mouseReleased(MouseEvent e) {
			doPopUp(e);
		}

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a double click with the left button opens the editor.
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                editStructure(e);
            }
        }

	}

    /**
     * Edit structure in the mouse position.
     *
     * @param e the mouse event. To specify the location
     */
    private void editStructure(MouseEvent e) {
        // This is >= 0 unless the list is empty, because locationToIndex returns the nearest cell.
        int index = locationToIndex(e.getPoint());
        if (index >= 0) {
            // The row is selected first so the editor and getTargetStructure act on that same row.
            setSelectedIndex(index);
            EditorFrame.getInstance().editExemplifiedStructure(this, index);
        }
    }

    private void addNewStructure() {
        // An empty molecule is appended at the end, selected and opened in the editor.
        int index = getModel().size();
        getModel().addMolecule(index, new Molecule());
        setSelectedIndex(index);
        EditorFrame.getInstance().editExemplifiedStructure(this, index);
    }

    private void removeSelectedStructures() {
        int[] selectedIndices = getSelectedIndices();
        // Rows are removed from the highest index down, so earlier removals do not shift rows
        // still waiting. JList returns the indices in ascending order, so a selection of {1, 3}
        // removes 3 and then 1.
        for (int i = selectedIndices.length - 1; 0 <= i; i--) {
            getModel().removeMolecule(selectedIndices[i]);
        }
        updateHitColoring();
    }

    private void addReferenceToDocument(MouseEvent e) {
        int index = locationToIndex(e.getPoint());
        if (index >= 0) {
            setSelectedIndex(index);
            // The old value is null and the new value is this view, so the change always fires and
            // tells listeners which view to link.
            firePropertyChange("LINKING_SUPPORT_PROPERTY", null, this);
        }
    }

    private void doPopUp(MouseEvent e) {
		if (e.isPopupTrigger()) {
			// hide an open EditorFrame before showing the popup
			EditorFrame.getInstance().setVisible(false);
			// A new menu is built for each trigger and keeps the mouse event, so edit and link act
			// on the cell that was clicked.
			StructureListPopup structureListPopup = new StructureListPopup(e);
			structureListPopup.show(this, e.getX(), e.getY());
		}
	}

	class StructureListPopup extends JPopupMenu {

		final JMenuItem editStructure = new JMenuItem("Edit structure...", Icons.getIcon("marvin/sketch_mode16.png"));

        final JMenuItem addStructure = new JMenuItem("Add new structure...", Icons.getIcon("common/add16.png"));

        final JMenuItem removeStructure = new JMenuItem("Remove selected structure(s)", Icons.getIcon("common/remove16.png"));

        final JMenuItem addReference = new JMenuItem("Add reference to document...");

		StructureListPopup(final MouseEvent mouseEvent) {
			add(editStructure);
            add(addStructure);
            add(removeStructure);
            addSeparator();
            add(addReference);
            // When the list is empty, only Add stays enabled.
            if (ListView.this.getModel().size() == 0) {
				editStructure.setEnabled(false);
                removeStructure.setEnabled(false);
                addReference.setEnabled(false);
			}
            editStructure.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ListView.this.editStructure(mouseEvent);
                }
            });
            addStructure.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ListView.this.addNewStructure();
                }
            });
            removeStructure.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Remove acts on the whole current selection, not on the clicked cell.
                    ListView.this.removeSelectedStructures();
                }
            });
            addReference.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ListView.this.addReferenceToDocument(mouseEvent);
                }
            });
		}
	}

    @Override
    public DataModel getModel() {
        // The constructor installs a DataModel, and this cast relies on the model staying of that
        // type.
        return (DataModel) super.getModel();
    }

    @Override
    public String getContextKey() {
        // The key is taken from the data model.
        return getModel().getContextKey();
    }

}
