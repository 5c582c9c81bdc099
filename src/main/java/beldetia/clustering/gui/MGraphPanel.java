/*
 * Lays out the clustering view around one MTreePanel. The top of a vertical split holds the tree,
 * its two sliders and a narrow level chooser. The bottom shows either the panel from
 * marvinViewPanel or a scrolled tree table. Every view switch and update reaches the split through
 * getComponent(0), which works because setLayout adds only that split pane. Switching views keeps
 * the divider position. The sort and structure methods act only while the tree table is attached.
 */
package beldetia.clustering.gui;

import beldetia.clustering.MGraph;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class MGraphPanel extends JPanel {

    /**
     * Every method uses this panel; it is null after onRemove, so no other method may be called
     * after that.
     */
    private MTreePanel treePanel;

    public MGraphPanel() {
        this(null);
    }

    public MGraphPanel(MGraph g) {
        treePanel = new MTreePanel(g);
        setLayout();
    }

    /**
     * removeTreeTable still needs treePanel, so it runs before the field is cleared.
     */
    public void onRemove() {
        removeTreeTable();
        treePanel.onRemove();
        treePanel = null;
        removeAll();
    }

    private void setLayout() {
        setLayout(new BorderLayout());

        JPanel upperPanel = new JPanel(new BorderLayout());
        upperPanel.add(treePanel.getHorizontalSlider(), "North");
        upperPanel.add(treePanel.getVerticalSlider(), "East");
        JSplitPane horizontalSplitPane = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT,
                treePanel.levelChooser(),
                treePanel);

        horizontalSplitPane.setOneTouchExpandable(false);
        // With a divider size of 0 at 18 pixels, the level chooser gets a fixed 18-pixel strip,
        // wide enough for its triangles, which reach x = 14.
        horizontalSplitPane.setDividerLocation(18);
        horizontalSplitPane.setDividerSize(0);
        upperPanel.add(horizontalSplitPane, "Center");

        JSplitPane verticalSplitPane = new JSplitPane(
                JSplitPane.VERTICAL_SPLIT,
                upperPanel,
                treePanel.marvinViewPanel());
        verticalSplitPane.setOneTouchExpandable(false);
        // The top half starts 200 pixels tall.
        verticalSplitPane.setDividerLocation(200);

        add(verticalSplitPane, "Center");
    }

    public void marvinView() {
        // The divider is read before the bottom component is replaced and set back afterward, so
        // the split keeps its height.
        int divloc = ((JSplitPane) getComponent(0)).getDividerLocation();
        ((JSplitPane) getComponent(0)).setBottomComponent(treePanel.marvinViewPanel());
        ((JSplitPane) getComponent(0)).setDividerLocation(divloc);
        repaint();
    }

    public void treeTableView(boolean autoUpdate) {
        int divloc = ((JSplitPane) getComponent(0)).getDividerLocation();
        ((JSplitPane) getComponent(0)).setBottomComponent(new JScrollPane(treePanel.treeTable()));
        // Each time the table is shown it is sorted by size first, and then the auto-update
        // setting is applied.
        sortTreeTableBySize();
        setAutoUpdate(autoUpdate);
        ((JSplitPane) getComponent(0)).setDividerLocation(divloc);
        repaint();

    }

    public void setAutoUpdate(boolean autoUpdate) {
        treePanel.setAutoUpdate(autoUpdate);
    }

    public void update() {
        treePanel.updateMViewPane();
        updateTreeTableStructure();
        repaint();
    }

    public void setDisplayIDInDendogram(boolean display) {
        treePanel.setDisplayID(display);
    }

    public void setDisplayPropertiesInTooltips(boolean display) {
        treePanel.setDisplayPropertiesInTooltips(display);
    }

    public void setDisplayPropertiesInMViewTable(boolean display) {
        treePanel.setDisplayPropertiesInMViewTable(display);
    }

    /**
     * Only repaints; the model and structure are not touched.
     */
    public void updateTreeTable() {
        repaint();
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Swaps in whatever table treePanel.treeTable() returns after the old one is removed; nothing
     * happens while no table is attached.
     */
    public void updateTreeTableStructure() {
        if (treePanel.isTreeTableAttached()) {
            removeTreeTable();
            ((JSplitPane) getComponent(0)).setBottomComponent(new JScrollPane(treePanel.treeTable()));
        }
    }

    private void removeTreeTable() {
        if (treePanel.isTreeTableAttached()) {
            // If the panel has no child, getComponent(0) throws ArrayIndexOutOfBoundsException; it
            // is ignored so the tree panel still releases its table.
            try {
                ((JSplitPane) getComponent(0)).setBottomComponent(null);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            treePanel.removeTreeTable();
            System.gc();
        }
    }

    public void sortTreeTableByProperty(String propertyKey) {
        if (treePanel.isTreeTableAttached()) {
            treePanel.treeTable().sortByProperty(propertyKey);
            // validate lays out the container again so the reordered rows show.
            validate();
        }
    }

    public void sortTreeTableBySize() {
        if (treePanel.isTreeTableAttached()) {
            treePanel.treeTable().sortBySize();
            validate();
        }
    }
}
