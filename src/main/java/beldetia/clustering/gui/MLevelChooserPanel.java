/*
 * Draws a right-pointing triangle at the vertical position of each tree level and turns clicks on
 * those triangles into level marking. Painting and clicks both go through levels 1 to
 * numberOfLevels and place level i at levelDepth(i), so the triangles line up with the tree beside
 * this strip. A plain click marks only the hit level, a Ctrl-click calls markLevel, and then the
 * tree panel is repainted.
 */
package beldetia.clustering.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

/**
 * Allows to select different tree levels by clicking on the small triangles
 * adjacent to the tree panel at the right position. 
 */
public class MLevelChooserPanel extends JComponent implements MouseInputListener {

    private MTreePanel treePanel;

    public MLevelChooserPanel(MTreePanel tp) {
        treePanel = tp;
        // Only a mouse listener is registered, so mouseDragged and mouseMoved are not called
        // through this registration.
        addMouseListener(this);
        setMinimumSize(new Dimension(10, 10));
    }

    /**
     * After this, paint and mouseClicked need a panel from setTreePanel before they can run again.
     */
    public void onRemove() {
        removeMouseListener(this);
        treePanel = null;
    }

    public void setTreePanel(MTreePanel tp) {
        treePanel = tp;
        repaint();
    }



    public void paint(Graphics g) {
        super.paint(g);
        int numOfLevels = treePanel.numberOfLevels();

        if (numOfLevels == 0) {
            return;
        }

        for (int i = 1; i <= numOfLevels; i++) {
            paintChooser(g, treePanel.levelDepth(i));
        }
    }

    /**
     * Paints a small triangle at the given vertical offset.
     */
    private void paintChooser(Graphics g, int offset) {

        // The triangle spans x from 2 to 14 and y from offset - 5 to offset + 5, with its tip at
        // the offset.
        int[] xCoords = new int[3];
        xCoords[0] = 2;
        xCoords[1] = 2;
        xCoords[2] = 14;

        int[] yCoords = new int[3];
        yCoords[0] = offset - 5;
        yCoords[1] = offset + 5;
        yCoords[2] = offset;

        g.fillPolygon(xCoords, yCoords, 3);

    }

    //mouselistener
    public void mouseClicked(MouseEvent e) {
        // Clicks outside x 1 to 15 miss every triangle, since they all sit in x 2 to 14.
        if ((e.getX() < 1) || (e.getX() > 15)) {
            return;
        }

        int numOfLevels = treePanel.numberOfLevels();
        if (numOfLevels == 0) {
          return;
        }

        for (int i = 1; i <= numOfLevels; i++) {
            // For example, with levelDepth 40, a click at y = 44 gives a distance of 4 and hits; y
            // = 46 gives 6 and misses.
            int dist = treePanel.levelDepth(i) - e.getY();
            if (dist < 0) {
                dist = -dist;
            }
            // allow selecting a range around the small triangle:
            if (dist < 6) {
                // select or deselect this level:
                if (e.isControlDown()) {
                    treePanel.markLevel(i);
                } else {
                    treePanel.markLevelOnly(i);
                }
                treePanel.repaint();
                // When hit ranges overlap, the lowest-numbered level wins.
                break;
            }
        }
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public void mouseDragged(MouseEvent e) {}

    public void mouseMoved(MouseEvent e) {}

}
