/*
 * Draws the nesting chain of the last selected Markush tree path as a row of structures joined by
 * labelled arrows. Tree selection events and fragment model events both lead to updateViews, which
 * clears the panel and walks the path from root to leaf. The root shows the scaffold, each inner
 * node shows those fragments of its R-group that contain the next R-group on the path, and the
 * leaf shows all of its fragments. createMoleculeFromRGroup does the filtering with testFragment
 * and fuses the kept fragments into one displayed molecule.
 */
package com.beldetia.markush.components.viewers;

import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgroupBridgeId;

import com.beldetia.markush.components.editors.MarkushTree;
import com.beldetia.markush.components.editors.MarkushTreeNode;
import com.beldetia.markush.model.FragmentModel;
import com.beldetia.markush.model.FragmentModelListener;
import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.model.HitColoringController;
import com.beldetia.markush.model.events.FragmentModelEvent;
import com.beldetia.markush.util.RgMoleculeUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class NestingViewPanel extends JComponent implements TreeSelectionListener, FragmentModelListener {

    private static final String NO_IMPORTED_MOLECULES = "Please open a Markush structure.";
    private static final String NO_SELECTED_NODES = "Please select one or more appropriate nodes from the tree.";

    /**
     * The prompt label stays until the first tree or model event triggers updateViews.
     */
    public NestingViewPanel() {
        JLabel label = new JLabel(NO_IMPORTED_MOLECULES, (int) CENTER_ALIGNMENT);
        add(label, getGridBagConstraints());
        setLayout(new GridBagLayout());
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if (e.getSource() instanceof MarkushTree) {
            MarkushTree source = (MarkushTree) e.getSource();
            updateViews(source);
        }
    }

    @Override
    public void modelChanged(FragmentModelEvent fragmentModelEvent) {
        // Uses the model's own tree, so a model change redraws the chain for that tree's current
        // selection.
        updateViews(fragmentModelEvent.getSource().getCorrespondingMarkushTree());
    }

    protected void updateViews(MarkushTree markushTree) {
        GuiFragmentModel fragModel = markushTree.getFragmentModel();
        removeAll();
        /* Only the last selected path is shown.
         */
        TreePath[] paths = markushTree.getSelectionPaths();
        // With nothing selected, the panel shows a prompt on the default background and returns
        // early. Children were replaced, so it revalidates and repaints before returning.
        if (paths == null) {
            setBackground(null);
            JLabel label = new JLabel(NO_SELECTED_NODES, (int) CENTER_ALIGNMENT);
            add(label, getGridBagConstraints());
            revalidate();
            repaint();
            return;
        }
        setBackground(Color.WHITE);
        // When several paths are selected, only the last one in the returned array is drawn.
        int last = paths.length - 1;
        TreePath path = paths[last];

        // Example: the path root, R1, R2 gives the scaffold, an arrow labelled with R1's display
        // name, the R1 fragments containing R2, an arrow labelled with R2's display name, then all
        // R2 fragments.
        for (int i = 0; i < path.getPathCount(); i++) {
            MarkushTreeNode node = (MarkushTreeNode) path.getPathComponent(i);
            MoleculePanel moleculePanel = new MoleculePanel();
            moleculePanel.setPreferredSize(new Dimension(150, 150));
            GridBagConstraints constraints = getGridBagConstraints();
            // The root position always shows a scaffold clone rather than anything taken from the
            // root node. An arrow follows only when the path has more than one component.
            if (i == 0) {
                moleculePanel.setMolecule(fragModel.getScaffold().clone());
                add(moleculePanel, constraints);
                if (path.getPathCount() > 1) {
                    Integer nextRGroup = ((MarkushTreeNode) path.getPathComponent(i + 1)).getRGroupId();
                    ArrowPanel arrowPanel = new ArrowPanel(fragModel.getDisplayName(nextRGroup));
                    arrowPanel.setPreferredSize(new Dimension(150, 100));
                    // Arrows get a fifth of a structure panel's horizontal weight, so the
                    // structures take most of the width. Changing the constraints after the
                    // earlier add does not affect that panel, because GridBagLayout stores its own
                    // copy.
                    constraints.weightx = 0.2;
                    add(arrowPanel, constraints);
                }
            } else if (i != path.getPathCount() - 1) {
                Integer nextRGroup = ((MarkushTreeNode) path.getPathComponent(i + 1)).getRGroupId();
                Molecule mol = createMoleculeFromRGroup(fragModel, node.getRGroupId(), nextRGroup);
                moleculePanel.setMolecule(mol);
                add(moleculePanel, constraints);
                ArrowPanel arrowPanel = new ArrowPanel(fragModel.getDisplayName(nextRGroup));
                arrowPanel.setPreferredSize(new Dimension(150, 100));
                constraints.weightx = 0.2;
                add(arrowPanel, constraints);
            } else {
                // The leaf passes a null target, so all of its fragments are shown unfiltered.
                Molecule mol = createMoleculeFromRGroup(fragModel, node.getRGroupId(), null);
                moleculePanel.setMolecule(mol);
                add(moleculePanel, constraints);
            }
            HitColoringController.createDocumentFor(moleculePanel.getMolecule());
        }
        revalidate();
    }

    private GridBagConstraints getGridBagConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 1;
        return constraints;
    }

    /**
     * The target decides which fragments of rGroupId are kept. A null target keeps every fragment.
     * A bridge target keeps fragments that contain both R-groups named by its bridge id. Any other
     * target keeps fragments containing an atom of that R-group. The kept list, which may be
     * empty, is then fused, its components are arranged and its S-groups are contracted.
     */
    private Molecule createMoleculeFromRGroup(FragmentModel fragModel, int rGroupId, Integer targetId) {
        List<Molecule> fragments = new ArrayList<Molecule>();
        if (targetId == null) {
            fragments = fragModel.getFragments(rGroupId);
        } else if (fragModel.isBridge(targetId)) {
            RgroupBridgeId bridgeId = fragModel.getBridgeId(targetId);
            for (Molecule frag : fragModel.getFragments(rGroupId)) {
                if (testFragment(frag, bridgeId.getRgroupId1()) && testFragment(frag, bridgeId.getRgroupId2())) {
                    fragments.add(frag);
                }
            }
        } else {
            for (Molecule frag : fragModel.getFragments(rGroupId)) {
                if (testFragment(frag, targetId)) {
                    fragments.add(frag);
                }
            }
        }
        Molecule mol = RgMoleculeUtils.fuseFragments(fragments);
        CleanUtil.arrangeComponents(mol, true, true);
        mol.contractSgroups();
        return mol;
    }

    /**
     * Scans the atoms in order and returns true at the first R-group atom whose R-group number
     * equals targetId. It returns false when none matches, including for a fragment with no atoms.
     */
    private boolean testFragment(Molecule frag, int targetId) {
        for (int i = 0; i < frag.getAtomCount(); i++) {
            MolAtom atom = frag.getAtom(i);
            if (atom.getAtno() == MolAtom.RGROUP && atom.getRgroup() == targetId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The 14-pixel bottom padding lifts the centred label above the arrow, which is painted at
     * mid-height.
     */
    private static class ArrowPanel extends JPanel {

        ArrowPanel(String text) {
            JLabel label = new JLabel(text, (int) CENTER_ALIGNMENT);
            setLayout(new BorderLayout());
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 14, 0));
            add(label, BorderLayout.CENTER);
            setBackground(Color.WHITE);
        }
        // <editor-fold defaultstate="collapsed" desc="Methods for drawing arrow">

        private int yCor(int len, double dir) {
            return (int) (len * Math.cos(dir));
        }

        private int xCor(int len, double dir) {
            return (int) (len * Math.sin(dir));
        }

        /**
         * The angle points from the tip back toward the start; atan2 takes x first to match the
         * xCor and yCor convention. Outer head points sit 0.5 radians to either side of the shaft
         * at 4 + 2*stroke, and an inner point on the shaft at 4 + stroke makes a notched head.
         * Example: stroke 1.5 gives 7 and 5.
         */
        private void drawArrow(Graphics2D g2d, int xStart, int yStart, int x, int y, float stroke) {

            double angle = Math.atan2(xStart - x, yStart - y);
            // The shaft is drawn with whatever stroke the graphics already has. The head is then
            // outlined with a 1-pixel stroke and filled.
            g2d.drawLine(x, y, xStart, yStart);
            g2d.setStroke(new BasicStroke(1f));
            Polygon arrowHead = new Polygon();
            int outerLen = 4 + (int) (stroke * 2);
            int innerLen = 4 + (int) (stroke);
            arrowHead.addPoint(x, y);// arrow tip
            arrowHead.addPoint(x + xCor(outerLen, angle + .5), y + yCor(outerLen, angle + .5));
            arrowHead.addPoint(x + xCor(innerLen, angle), y + yCor(innerLen, angle));
            arrowHead.addPoint(x + xCor(outerLen, angle - .5), y + yCor(outerLen, angle - .5));
            arrowHead.addPoint(x, y);// arrow tip
            g2d.drawPolygon(arrowHead);
            g2d.fillPolygon(arrowHead);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            Graphics2D g2 = (Graphics2D) g;
            Dimension dim = getSize();
            // The arrow runs from x = 10 to width minus 10 at mid-height, so its tip points right,
            // toward the next structure.
            drawArrow(g2, 10, dim.height / 2, dim.width - 10, dim.height / 2, 1.5f);
        }
        //</editor-fold>   
    }
}
