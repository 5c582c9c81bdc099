/*
 * Shows a short row of enumerated structures for the current selection and rebuilds it on both
 * selection changes and fragment model changes. modelChanged wraps the model's selection model in
 * a ChangeEvent and passes it to stateChanged, which clears the children and the shared
 * enumerations list, refills the list through one of the two enumeration helpers, then adds either
 * a fallback label or one MoleculePanel per result. Double-clicking a result opens it in its own
 * sketch window.
 */
package com.beldetia.markush.components.viewers;

import beldetia.enumeration.ExpansionException;
import beldetia.marvin.beans.MSketchPane;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.model.FragmentModelListener;
import com.beldetia.markush.model.SelectionModel;
import com.beldetia.markush.model.events.FragmentModelEvent;
import com.beldetia.markush.util.SelectionEnumerator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EnumerationPanel extends JComponent implements ChangeListener, FragmentModelListener {

    private static final Logger LOGGER = Logger.getLogger(EnumerationPanel.class.getName());

    /**
     * Shown whenever a rebuild ends with no structures, whether nothing was selected or the
     * enumerator returned none.
     */
    private static final String EMPTY_ENUMERATION = "Enumeration plugin cannot enumerate this selection.";
    private static final String NO_IMPORTED_MOLECULES = "Please open a Markush structure.";

    private static final int DISPLAY_LIMIT = 4;
    /**
     * Library-size threshold for random sampling. For example, a count of 12 is below 20 and gives
     * the first results in order, while a count of 20 or more draws them at random.
     */
    private static final int RANDOM_ENUMERATION_LIMIT = 20;

    /**
     * Results of the latest enumeration. Each rebuild clears it first and then reads it to build
     * the panels.
     */
    protected final List<Molecule> enumerations;

    public EnumerationPanel() {
        JLabel label = new JLabel(NO_IMPORTED_MOLECULES, (int) CENTER_ALIGNMENT);
        add(label, getGridBagConstraints());
        this.enumerations = new ArrayList<>();
        setLayout(new GridBagLayout());
    }

    /**
     * Replaces the list contents with at most DISPLAY_LIMIT results; the false argument asks for
     * non-random enumeration.
     */
    private void enumerateSeq(RgMolecule molecule) {
        enumerations.clear();
        enumerations.addAll(SelectionEnumerator.executeEnumeration(molecule, DISPLAY_LIMIT, false));
    }

    /**
     * If counting throws ExpansionException, it is logged at FINE and the list stays empty, so the
     * panel shows the empty-enumeration label.
     */
    private void enumerateRand(RgMolecule molecule) {
        enumerations.clear();
        try {
            BigInteger enumCount = SelectionEnumerator.calculateEnumerationCount(molecule);
            // The count is a BigInteger, so it is compared with compareTo rather than as a
            // primitive.
            if (enumCount.compareTo(BigInteger.valueOf(RANDOM_ENUMERATION_LIMIT)) < 0) {
                enumerateSeq(molecule);
            } else {
                enumerations.addAll(SelectionEnumerator.executeEnumeration(molecule, DISPLAY_LIMIT, true));
            }
        } catch (ExpansionException e) {
            LOGGER.log(Level.FINE, e.getMessage(), e);
        }
    }

    @Override
    public void modelChanged(FragmentModelEvent fragmentModelEvent) {
        // Routes model events through stateChanged with the selection model as source, so both
        // kinds of event share one rebuild path.
        ChangeEvent event = new ChangeEvent(fragmentModelEvent.getSource().getSelectionModel());
        stateChanged(event);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Events from any other source are ignored and leave the display as it was.
        if (e.getSource() instanceof SelectionModel) {
            SelectionModel selectionModel = (SelectionModel) e.getSource();
            //clear previous molecule collection
            removeAll();
            enumerations.clear();

            //create enumeration for selection
            if (selectionModel.isOnlyScaffoldSelected()) {
                RgMolecule markushMolecule = selectionModel.getFragmentModel().getMarkushMolecule();
                enumerateRand(markushMolecule);
            } else if (!selectionModel.isEmptySelection()) {
                RgMolecule molecule = SelectionEnumerator.createSelectionTruncatedMolecule(selectionModel.getFragmentModel(), selectionModel.getSelectionMap());
                enumerateSeq(molecule);
            }

            if (enumerations.isEmpty()) {
                setBackground(null);
                JLabel label = new JLabel(EMPTY_ENUMERATION, (int) CENTER_ALIGNMENT);
                add(label, getGridBagConstraints());
            } else {
                setBackground(Color.WHITE);
            }
            //create display
            for (int i = 0; i < enumerations.size(); i++) {
                Molecule enumeration = enumerations.get(i);
                MoleculePanel moleculePanel = new MoleculePanel(enumeration);
                // Every panel except the last gets a one-pixel light-grey right border as a
                // separator from its neighbour.
                if (i != enumerations.size() - 1) {
                    moleculePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
                }
                moleculePanel.addMouseListener(new MouseAdapterImpl());
                add(moleculePanel, getGridBagConstraints());

            }
            revalidate();
        }
    }

    /**
     * Each child fills its cell with equal weight in both directions, so the panels share the
     * space evenly.
     */
    private GridBagConstraints getGridBagConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        return constraints;
    }

    /**
     * Acts only on a left double-click whose source is a MoleculePanel. The frame is disposed when
     * closed.
     */
    private static class MouseAdapterImpl extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 && e.getSource() instanceof MoleculePanel) {
                Molecule mol = ((MoleculePanel) e.getSource()).getMolecule();
                MSketchPane mSketchPane = new MSketchPane();
                mSketchPane.setMol(mol);
                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                mSketchPane.setVisible(true);
                frame.add(mSketchPane);
                frame.pack();
                // This size is set after pack, so the fixed 600 by 800 size replaces the packed
                // size.
                frame.setSize(new Dimension(600, 800));
                frame.setVisible(true);

            }
        }
    }

}
