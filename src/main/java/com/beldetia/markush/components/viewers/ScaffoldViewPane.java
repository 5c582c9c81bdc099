/*
 * Shows the current scaffold with the Markush library size beneath it, and selects scaffold atoms
 * whose R-group matches the first-level node of each selected tree path. The constructor registers
 * the pane as a model listener and draws once. After that, tree selection events and fragment,
 * hit-coloring or Markush change events call updateDisplay, which redraws from a newly fetched
 * scaffold clone. A double-click opens the scaffold editor, and for editable models a popup offers
 * editing or clearing the scaffold.
 */
package com.beldetia.markush.components.viewers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.icons.Icons;
import com.beldetia.markush.components.editors.EditorFrame;
import com.beldetia.markush.components.editors.MarkushTree;
import com.beldetia.markush.components.editors.MarkushTreeNode;
import com.beldetia.markush.model.FragmentModelListener;
import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.model.HitColoringController;
import com.beldetia.markush.model.events.FragmentChangedEvent;
import com.beldetia.markush.model.events.FragmentModelEvent;
import com.beldetia.markush.model.events.HitColoringChangedEvent;
import com.beldetia.markush.model.events.MarkushChangedEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A panel showing the scaffold of the Markush structure of the document and the library size.
 */
public final class ScaffoldViewPane extends JPanel implements TreeSelectionListener, FragmentModelListener {
    // <editor-fold defaultstate="collapsed" desc="Private fields">

    private final GuiFragmentModel fragModel;
    private final MoleculePanel molPanel;
    private final JLabel enumCountLabel;
    /**
     * The shared editor frame, used both by the double-click handler and by the popup actions.
     */
    private final EditorFrame editorFrame;
    // </editor-fold>

    public ScaffoldViewPane(GuiFragmentModel model) {
        editorFrame = EditorFrame.getInstance();
        fragModel = model;
        setLayout(new BorderLayout());
        molPanel = new MoleculePanel(model.getScaffold());
        add(molPanel, BorderLayout.CENTER);
        
        enumCountLabel = new JLabel("");
        enumCountLabel.setOpaque(true);
        enumCountLabel.setBackground(Color.WHITE);
        enumCountLabel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        add(enumCountLabel, BorderLayout.SOUTH);
        
        // The pane registers with the model before the first updateDisplay call, which fills in
        // the scaffold and the size label.
        model.addFragmentModelListener(this);
        addMouseListener(new MouseListenerImpl());
        updateDisplay();
    }

    // <editor-fold defaultstate="collapsed" desc="Logic methods">
    private void updateDisplay() {
        // The panel is given a new clone on every update, and the atom selection below marks that
        // clone.
        Molecule scaffold = fragModel.getScaffold().clone();
        HitColoringController.createDocumentFor(scaffold);
        molPanel.setMolecule(scaffold);

        // An empty scaffold shows a grey notice instead of the library size.
        if (scaffold.isEmpty()) {
            enumCountLabel.setText("Markush structure is empty.");
            enumCountLabel.setForeground(new Color(160, 160, 160));
        } else {
            enumCountLabel.setText("Markush library size: " + fragModel.getEnumerationCountString());
            enumCountLabel.setForeground(Color.BLACK);
        }

        MarkushTree markushTree = fragModel.getCorrespondingMarkushTree();
        // getSelectionPaths returns null when nothing is selected, and then no atom is marked.
        TreePath[] paths = markushTree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                Object[] pathArray = path.getPath();
                // Element 0 of a path is the root and element 1 is its top-level R-group node, so
                // a deeper selection marks its ancestor's R-group. Example: selecting root, R2, R5
                // marks the atoms of R2.
                if (pathArray.length > 1) {
                    MarkushTreeNode node = (MarkushTreeNode) pathArray[1];
                    MolAtom[] atomArray = molPanel.getMolecule().getAtomArray();
                    for (MolAtom atom : atomArray) {
                        if (atom.getRgroup() == node.getRGroupId()) {
                            atom.setSelected(true);
                        }
                    }
                }
            }
        }
        repaint();
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if (e.getSource() instanceof MarkushTree) {
            updateDisplay();
        }
    }

    @Override
    public void modelChanged(FragmentModelEvent e) {
        // Any other event type leaves the display unchanged.
        if ((e instanceof FragmentChangedEvent) || (e instanceof HitColoringChangedEvent) || (e instanceof MarkushChangedEvent)) {
            updateDisplay();
        }
    }

    // </editor-fold>
    private class MouseListenerImpl extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // A left double-click opens the editor without checking isEditable; only the popup
            // checks it.
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                editorFrame.editScaffold(fragModel);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The popup trigger is checked on both press and release, because platforms differ on
            // which of the two events reports it.
            doPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            doPopup(e);
        }
    }

    private void doPopup(MouseEvent e) {
        // Models that are not editable never show the popup.
        if (fragModel.isEditable()) {

            if (e.isPopupTrigger()) {
                // The editor frame is hidden before the popup appears.
                editorFrame.setVisible(false);
                ScaffoldPopup scaffoldPopup = new ScaffoldPopup();
                scaffoldPopup.show(this, e.getX(), e.getY());
            }
        }
    }

    private class ScaffoldPopup extends JPopupMenu {

        ScaffoldPopup() {
            JMenuItem editScaffold = new JMenuItem("Edit scaffold...", Icons.getIcon("marvin/sketch_mode16.png"));
            JMenuItem clearScaffold = new JMenuItem("Clear scaffold", Icons.getIcon("common/delete16.png"));
            add(editScaffold);
            add(clearScaffold);

            editScaffold.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    editorFrame.editScaffold(fragModel);
                }
            });

            clearScaffold.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Replaces the scaffold with a new empty Molecule; updateDisplay reports an
                    // empty scaffold with the grey notice.
                    fragModel.setScaffold(new Molecule());
                }
            });
        }
    }
}
