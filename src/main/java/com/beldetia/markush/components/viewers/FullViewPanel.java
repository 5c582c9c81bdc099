/*
 * Shows the whole Markush structure in one zoomable view, zoomed to the R-groups chosen in the
 * Markush tree. valueChanged stores the tree model's molecule and collects the R-group ids of all
 * selected paths; setSelectedRGroups then calls repaintView, which puts the stored molecule into
 * the view when it differs and zooms. Resizing either the panel or the view also calls
 * repaintView, so the zoom is reapplied after every size change.
 */
package com.beldetia.markush.components.viewers;

import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.components.MolPrinterFactory;
import com.beldetia.markush.components.editors.MarkushTree;
import com.beldetia.markush.components.editors.MarkushTreeNode;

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
 * A panel containing a structure view showing the whole structure, zoomed to the selected R-groups.
 */
public class FullViewPanel extends JPanel implements TreeSelectionListener {

    // <editor-fold defaultstate="collapsed" desc="Private fields">
    private MoleculeViewComponent view = null;
    /**
     * Ids of the R-groups to zoom to. When null or empty, no zoom is applied and the view keeps
     * its current fit.
     */
    private Set<Integer> selectedRGroups = null;
    /**
     * Starts as an empty molecule, so repaintView has something to show before any tree selection
     * arrives.
     */
    private RgMolecule markush = new RgMolecule();
    // </editor-fold>

    public FullViewPanel() {
        super(new BorderLayout());
        createGUI();
    }

    // <editor-fold defaultstate="collapsed" desc="Gui creation">
    private void createGUI() {
        setMinimumSize(new Dimension(100, 100));
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                repaintView();
            }
        });
        JPanel moleculePanel = new JPanel();
        view = new MoleculeViewComponent();
        view.setDisplayOptions(MolPrinterFactory.getCommonOptions().getDispopts(), MolPrinterFactory.getCommonOptions().getDispoptsExt());
        view.setMinimumSize(new Dimension(50, 50));
        view.setResizeOnDoubleClick(true);
        view.setFitOnResize(true);
        view.setTranslateEnabled(true);
        view.setZoomEnabled(true);
        //to be sure the structure re-zooms whenever resized
        view.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                repaintView();
            }
        });
        moleculePanel.add(view);
        // The view goes straight into this panel's BorderLayout centre and fills the panel.
        add(view);
        validate();
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Logic methods">
    protected void setSelectedRGroups(Set<Integer> selectedRGroups) {
        this.selectedRGroups = selectedRGroups;
        repaintView();
    }

    public void setMarkush(RgMolecule markush) {
        // A null argument keeps the molecule already stored. Otherwise the result of
        // cloneMoleculeWithDocument is stored, which repaintView then puts into the view.
        if (markush != null) {
            this.markush = markush.cloneMoleculeWithDocument();
        }
    }

    private void repaintView() {
        // S-groups of the molecule currently in the view are expanded before it is compared and
        // possibly replaced.
        if (view.getMolecule() != null) {
            view.getMolecule().expandSgroups();
        }
        // This is a reference comparison. The view's molecule is replaced only when setMarkush has
        // stored a different object, so a plain resize reuses the shown molecule.
        if (markush != view.getMolecule()) {
            this.view.setMolecule(markush);
        }
        zoom();
    }

    private void zoom() {
        // zoomToRGroups runs only for a non-empty selection, while repaint runs in every case.
        if (this.selectedRGroups != null && !this.selectedRGroups.isEmpty()) {
            this.view.zoomToRGroups(this.selectedRGroups);
        }

        this.view.repaint();
    }

    /**
     * Reapplies the current common display options to the view; the null check guards against a
     * view that has not been created.
     */
    public void setMolPainterCommon() {
        if (view != null) {
            view.setDisplayOptions(MolPrinterFactory.getCommonOptions().getDispopts(), MolPrinterFactory.getCommonOptions().getDispoptsExt());
        }
    }
    // </editor-fold>

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if (e.getSource() instanceof MarkushTree) {
            MarkushTree tree = (MarkushTree) e.getSource();
            RgMolecule markushMolecule = tree.getFragmentModel().getMarkushMolecule();
            setMarkush(markushMolecule);
            Set<Integer> rGroupSelectionSet = new HashSet<>();
            // getSelectionPaths returns null when nothing is selected, which leaves the set empty
            // and so applies no zoom.
            TreePath[] selectionPaths = tree.getSelectionPaths();
            if (selectionPaths != null) {
                for (TreePath treePath : selectionPaths) {
                    // Each selected node adds its R-group id; when several nodes share an id, the
                    // set keeps it once.
                    MarkushTreeNode node = (MarkushTreeNode) treePath.getLastPathComponent();
                    rGroupSelectionSet.add(node.getRGroupId());
                }
            }
            setSelectedRGroups(rGroupSelectionSet);
        }
    }
}
