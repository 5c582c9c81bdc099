/*
 * Paints the root structure of the tree's Markush molecule and highlights atoms carrying the
 * R-group of each selected top-level node. A tree selection event replaces scaffold with a clone
 * of the root, creates a hit-coloring document for it, marks matching atoms as selected and
 * requests a repaint. paint then draws scaffold with the shared display options, scaled to fit the
 * panel's inner area.
 */
package beldetia.alchemist.markushview.components.viewers;

import beldetia.alchemist.markushview.PropertyInterface;
import beldetia.alchemist.markushview.components.HitColoringController;
import beldetia.alchemist.markushview.components.MolPaintingPropeties;
import beldetia.alchemist.markushview.components.editors.MoleculeTree;
import beldetia.alchemist.markushview.components.editors.MoleculeTreeNode;
import beldetia.marvin.MolPrinter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class ScaffoldViewPane extends JPanel implements TreeSelectionListener, PropertyInterface
{
    /**
     * Starts as an empty molecule, so nothing is drawn until the first tree selection.
     */
    protected Molecule scaffold = new Molecule();
    protected MolPrinter printer = new MolPrinter();

    protected final HitColoringController hitColoringController;

    public ScaffoldViewPane(final HitColoringController hitColoringController){
        this.hitColoringController = hitColoringController;
    }

    @Override
    public void valueChanged(final TreeSelectionEvent e)
    {
        if (e.getSource() instanceof MoleculeTree) {
            final MoleculeTree tree = (MoleculeTree) e.getSource();
            RgMolecule markushMolecule = tree.getDataProvider().getMarkushMolecule();
            scaffold = markushMolecule.getRoot().cloneMolecule();
            Color[] colors = hitColoringController.getColors();
            
            /**
             *  Marking atoms on scaffold for selected nodes and display them in different color
             */
            HitColoringController.createDocumentFor(scaffold, colors);
            
            final TreePath[] paths = tree.getSelectionPaths();
            if(paths != null){
                for (TreePath path : paths) {
                    // Element 1 is the node just below the tree root, so selecting any deeper node
                    // highlights the R-group of its top-level ancestor; a path holding only the
                    // root is skipped.
                    final Object[] pathArray = path.getPath();
                    if(pathArray.length > 1){
                        final MoleculeTreeNode node = (MoleculeTreeNode)pathArray[1];
                        MolAtom[] atomArray = scaffold.getAtomArray();
                        for (MolAtom atom : atomArray) {
                            // Compared with equals, so the atom's R-group value must match the
                            // node id exactly.
                            if(node.getRGroupId().equals(atom.getRgroup())){
                                atom.setSelected(true);
                            }
                        }
                    }
                }
            }

        }
        // Repaints even for events from other sources.
        repaint();
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);

        Graphics2D g2 = (Graphics2D)g.create();
        
        printer.setMol(scaffold);
        Rectangle rect = SwingUtilities.calculateInnerArea(this, null);
        // maxScale of the inner area, which excludes borders and insets, fits the molecule to the
        // space left.
        printer.setScale(printer.maxScale(rect));
        final MolPaintingPropeties paintingPropeties = MolPaintingPropeties.getInstance();
        printer.setDispopts(paintingPropeties.getDispopts());
        printer.setDispoptsExt(paintingPropeties.getDispoptsExt());
        
        // The printer's background color is filled by hand before the molecule is drawn over it.
        g2.setColor(printer.getBackgroundColor());
        g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        g2.dispose();
        
        printer.paint(g, rect);
    }
}
