/*
 * Wraps a MoleculeViewComponent that shows a clone of the markush molecule and zooms to the
 * R-groups selected in a MoleculeTree. Painting options come from the shared MolPaintingPropeties
 * instance and can be reloaded later. On a tree selection the panel clones the tree's markush
 * molecule, collects the selected R-group ids while skipping NOT_AN_RGROUP nodes, and repaints.
 * Resizing either this panel or the view also calls repaintView, which puts the stored molecule
 * into the view and zooms.
 */
package beldetia.alchemist.markushview.components.viewers;

import beldetia.alchemist.markushview.PropertyInterface;
import beldetia.alchemist.markushview.components.MolPaintingPropeties;
import beldetia.alchemist.markushview.components.editors.MoleculeTree;
import beldetia.alchemist.markushview.components.editors.MoleculeTreeNode;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.RgMolecule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * This class representing a panel which contains the full view and the view
 * options. The main task of this class is to initialize a new view, to deal with
 * the view options changes.
 *
*/
public class FullViewPanel extends JPanel implements TreeSelectionListener, PropertyInterface {
    private static final long serialVersionUID = 7748700671169317579L;
    private MoleculeViewComponent view = null;
    /**
     * Null or empty means no zoom; the view just repaints at its current framing.
     */
    private Set<Integer> selectedRGroups = null;
    private MolPainterCommon common;
    /**
     * Starts as an empty molecule so repaintView can run before any setMolecule call.
     */
    private RgMolecule molecule = new RgMolecule();

    /**
     * Default constructor.
     */
    public FullViewPanel() {
        // The view is added without a constraint, so BorderLayout places it in the center and it
        // fills the panel.
        super(new BorderLayout());
        common = MolPaintingPropeties.getInstance();
        createGUI();
    }

    private void createGUI() {
        setMinimumSize(new Dimension(100, 100));
        // A resize of either this panel or the view triggers repaintView, so one resize may
        // repaint twice.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                repaintView();
            }
        });

        JPanel moleculePanel = new JPanel();
        view = new MoleculeViewComponent(common);
        view.setMinimumSize(new Dimension(50, 50));
        view.setResizeOnDoubleClick(true);
        view.setFitOnResize(true);
        view.setTranslateEnabled(true);
        view.setZoomEnabled(true);
        view.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                repaintView();
            }
        });
        moleculePanel.add(view);
        add(view);
        validate();
    }

    /**
     * Helper method to change the group R selection of the internal molecule
     * view.
     *
     * @param selectedRGroups
     */
    protected void setSelectedRGroups(Set<Integer> selectedRGroups) {
        // The set is stored as given, and the view repaints and zooms at once.
        this.selectedRGroups = selectedRGroups;
        repaintView();
    }

    /**
     * Setting the internal markush structure.
     *
     * @param molecule
     *            the markush structure
     */
    public void setMolecule(RgMolecule molecule) {
        if (molecule != null) {
            // Only the clone is stored; the view picks it up on the next repaintView. A null
            // argument leaves the previous molecule in place.
            this.molecule = molecule.cloneMoleculeWithDocument();
        } else {
            return;
        }
    }

    private void repaintView() {
        if (view.getMolecule() != null) {
            // The view's current molecule gets its S-groups expanded before the stored one is
            // contracted and swapped in.
            view.getMolecule().expandSgroups();
        }
        molecule.contractSgroups();

        // After a tree selection the stored molecule is a fresh clone and is set on the view; on a
        // plain resize it is already the view's molecule.
        if (molecule != view.getMolecule()) {
            view.setMolecule(molecule);
        }
        zoom();
    }

    private void zoom() {
        if (selectedRGroups != null && !selectedRGroups.isEmpty()) {
            view.zoomToRGroups(selectedRGroups);
        }
        view.repaint();
    }

    /**
     * Reloads the MolPainterCommon which is responsible for the view options.
     */
    public void setMolPainterCommon() {
        // Re-reads the shared instance and pushes both display option sets to the view.
        common = MolPaintingPropeties.getInstance();
        if (view != null) {
            view.setDisplayOptions(common.getDispopts(),
                    common.getDispoptsExt());
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Selection events from any other source are ignored.
        if (e.getSource() instanceof MoleculeTree) {
            MoleculeTree tree = (MoleculeTree) e.getSource();
            RgMolecule markushMolecule = tree.getDataProvider()
                    .getMarkushMolecule();
            setMolecule(markushMolecule);
            Set<Integer> rGroupselectionSet = new HashSet<Integer>();
            TreePath[] selectionPaths = tree.getSelectionPaths();
            if (selectionPaths != null) {
                for (TreePath treePath : selectionPaths) {
                    MoleculeTreeNode node = (MoleculeTreeNode) treePath
                            .getLastPathComponent();
                    if (node.getRGroupId() != NOT_AN_RGROUP) {
                        rGroupselectionSet.add(node.getRGroupId());
                    }
                }
            }
            // An empty set is passed when only non-R-group nodes, or nothing, are selected, which
            // skips the zoom.
            setSelectedRGroups(rGroupselectionSet);
        }
    }
}
