package beldetia.clustering.gui;

import beldetia.clustering.MBaseNode;
import beldetia.clustering.MGraph;
import beldetia.clustering.MultiNode;
import beldetia.struc.Molecule;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

import org.gnf.jext.swing.JDualThumbSlider;

/**
 *  A panel that draws cluster trees
 *
 */
public class MTreePanel extends JComponent implements ChangeListener,
MouseInputListener, ClipboardOwner {

    // the number of graphics units the program put between 2 terminal nodes
    // e.g. the visible tree will have this many points interval between the
    // borders of 2 nodes
    private static final int DEFAULT_GAP_BETWEEN_NODES = 4;
    // the number of graphics units the program put between 2 cluster
    // e.g. inside a cluster, there will be this many points between the
    // subclusters.
    private static final int DEFAULT_GAP_BETWEEN_CLUSTERS = 4;
    // the height of a layer inside the tree
    private static final int DEFAULT_LEVEL_HEIGHT = 60;
    // left border of the tree in graphics
    private static final int LEFT_BORDER = 2;
    // right border
    private static final int RIGHT_BORDER = 2;
    // top border of the tree in graphics
    private static final int TOP_BORDER = 20;
    // bottom border
    private static final int BOTTOM_BORDER = 20;
    //size of the markers
    private static int DEFAULT_MARK_SIZE = 4;
    // sensitivity for mouse clicking in X direction
    private static int DEFAULT_MOUSE_SENSITIVITY_X = 6;
    // sensitivity in Y direction
    private static int DEFAULT_MOUSE_SENSITIVITY_Y = 0;

    // layout parameters
    private float gapBetweenNodes = DEFAULT_GAP_BETWEEN_NODES;
    private float gapBetweenClusters = DEFAULT_GAP_BETWEEN_CLUSTERS;
    private float levelHeight = DEFAULT_LEVEL_HEIGHT;
    private int markSize = DEFAULT_MARK_SIZE;
    // the variables needed to map the graph to the frame using the sliders
    private float paintingOffsetX = 0.0f;
    private float paintingOffsetY = 0.0f;

    private float xZoom = 1.0f; // the zoom on the frame by sliders
    private float yZoom = 1.0f;

    private float xFrameZoom = 1.0f; // depends on frame size, used for drawing the
    // graph on a differently sized frame
    private float yFrameZoom = 1.0f;

    private float currentLineWidth = 1.0f; // for buffering purposes

    // if this is set to true, ID's are shown on the tree
    private boolean displayID = false;
    // the tooltip display properties, too
    protected boolean displayPropertiesInTooltips = true;
    // and the molviewtable properties
    protected boolean displayPropertiesInMViewTable = true;
    // the graph to draw
    private MGraph graph;
    //the depth of the graph equals to the number of levels
    private int numberOfLevels = 0;
    // parent of the top level clusters
    private MBaseNode root;

    // for the sliders to show and perform zooming
    // they control the offsets and the zooming
    private JDualThumbSlider horizontalSlider;
    private JDualThumbSlider verticalSlider;
    private int horizontalSliderSize;
    private int verticalSliderSize;
    private MLevelChooserPanel levelChooser = null;
    private MTreeTable treeTable = null;
    private boolean autoUpdate = false;
    // this window will be displayed as the mviewtable of marvin if user can choose to see it
    private MViewTablePanel marvinViewPanel = null;

    private MBaseNode currentNode = null;
    private ToolTipManager tooltipManager = new ToolTipManager(this);
    private ToolTipManager.MolToolTip tooltip = tooltipManager.getToolTip();

    // The mouse sensitivity settings
    private int mouseXSensitivity = DEFAULT_MOUSE_SENSITIVITY_X;
    private float xTolerance;
    private int mouseYSensitivity = DEFAULT_MOUSE_SENSITIVITY_Y;
    private float yTolerance;
    // running horizontal position while laying out the tree
    private float offset;

    // colors for marking
    private static int COLOR_NUMBER = 5;
    /**
     * COLOR[i-1] is the color for color number i, as tested by hasColor in calculateColor.
     */
    private static Color[] COLOR = new Color[COLOR_NUMBER];
    static {
        COLOR[0] = Color.RED;
        COLOR[1] = Color.BLUE;
        COLOR[2] = Color.GREEN;
        COLOR[3] = Color.YELLOW;
        COLOR[4] = Color.MAGENTA;
    }

    // constructor
    public MTreePanel(MGraph g){
        graph = g;

        // Root is the shared parent of the top-level clusters. It stays null for a null graph or
        // one without top-level clusters, and paintGraph then draws nothing.
        if (graph != null) { // avoid problems with trying to dereference a non-existent graph
            numberOfLevels = getGraph().getDepth();
            root = graph.numOfTopLevelClusters() == 0 ? null : graph.getTopLevelCluster(0).getParent();
        }
        // The order matters: calculateSliders inside createSliders reads numberOfLevels and root,
        // and calculateZoom reads the sliders created here.
        createSliders();
        setSlidersActionListener();
        calculateZoom();
        calculateFrameZoom();

        // this panel is its own mouse listener
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    /**
     * Once graph is null, the mouse handlers return at once.
     */
    public void onRemove() {
        tooltipManager.unregisterComponent(this);
        removeMouseListener( this );
        removeMouseMotionListener(this);
        tooltipManager = null;
        tooltip = null;
        graph = null;
        root = null;
        currentNode = null;
        if (marvinViewPanel != null) {
            marvinViewPanel.onRemove();
        }
        marvinViewPanel = null;
        treeTable = null;
        if (levelChooser != null) {
            levelChooser.onRemove();
        }
        levelChooser = null;
    }



    public int numberOfLevels() {
        return numberOfLevels;
    }

    private void createSliders() {
        calculateSliders();
        horizontalSlider = new JDualThumbSlider(
                SwingConstants.HORIZONTAL, 0, initialSizeSliderHorizontal(),
                0, sizeSliderHorizontal());
        verticalSlider = new JDualThumbSlider(
                SwingConstants.VERTICAL, initialSizeSliderVertical(),
                sizeSliderVertical(), 0, sizeSliderVertical());
    }

    public MLevelChooserPanel levelChooser() {
        if (levelChooser == null) {
            levelChooser = new MLevelChooserPanel(this);
        }
        return levelChooser;
    }

    /**
     * Created on first request and filled with the current marks straight away.
     */
    public MViewTablePanel marvinViewPanel() {
        if(marvinViewPanel == null) {
            marvinViewPanel = new MViewTablePanel();
            updateMViewPane(marvinViewPanel);
        }
        return marvinViewPanel;
    }

    public void removeMarvinViewPane() {
        marvinViewPanel = null;
    }

    public void updateMViewPane() {
        updateMViewPane(marvinViewPanel);
    }

    public void updateMViewPane(MViewTablePanel panel) {
        if (panel == null || graph == null) {
            return;
        }

        // Marked nodes are read through the graph's firstMarked/nextMarked cursor, one call per
        // counted node. Clearing first leaves the panel empty when nothing is marked.
        int numOfMolecules = graph.numOfMarkedNodes();
        MBaseNode n = null;
        Molecule m = null;

        panel.clear();


        if (numOfMolecules > 0) {
            panel.setMolCount(numOfMolecules);
            for (int i = 0; i < numOfMolecules; ++i) {
                n = (i == 0) ? graph.firstMarked() : graph.nextMarked();
                m = n.getMoleculeWithProperty();
                panel.setMolecule(i,  m);
                panel.setText(i, getNodeText(n, displayPropertiesInMViewTable));
            }
        }
    }

    /**
     * Clusters are labelled with their cluster ID and terminal nodes with their "ID" property. For
     * a cluster, a ranged property shows min, max and average, and any other property shows only
     * its key. For a terminal node, each property shows its value. Lines are separated by
     * newlines, with none after the last.
     */
    private String getNodeText(MBaseNode n, boolean properties) {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(n.hasChildren() ?
                ("ClusterID: " + String.valueOf(n.getID())) :
                ("ID: " + n.getProperty("ID")));
        if (!properties) {
            return textBuffer.toString();
        }
        textBuffer.append("\n");

        // microproperties:
        int countMolProp = graph.numberOfProperties();
        if (n.hasChildren()) {
            for (int j=0; j<countMolProp; ++j) {
                if (graph.isRangedProperty(j)) {
                    StringBuffer buffer2 = new StringBuffer();
                    buffer2.append(graph.getPropertyKey(j));
                    buffer2.append(": ");
                    // If a min, max or average lookup throws IllegalArgumentException, the part of
                    // the line built so far is still appended.
                    try {
                        buffer2.append(MTreeTableModel.format(
                                graph.getPropertyMin(graph.getPropertyKey(j), n)));
                        buffer2.append(", ");
                        buffer2.append(MTreeTableModel.format(
                                graph.getPropertyMax(graph.getPropertyKey(j), n)));
                        buffer2.append(", ");
                        buffer2.append(MTreeTableModel.format(
                                graph.getPropertyAverage(graph.getPropertyKey(j), n)));
                    } catch (IllegalArgumentException e) {
                        // keep whatever was appended so far
                    }
                    textBuffer.append(buffer2);
                } else {
                    textBuffer.append(graph.getPropertyKey(j));
                }
                if (j<countMolProp-1) {
                    textBuffer.append("\n");
                }
            }
        } else {
            for (int j=0; j<countMolProp; ++j) {
                if (graph.isRangedProperty(j)) {
                    textBuffer.append(graph.getPropertyKey(j));
                    textBuffer.append(": ");
                    textBuffer.append(
                            MTreeTableModel.format(graph.getProperty(graph.getPropertyKey(j), n)));
                } else {
                    textBuffer.append(graph.getPropertyKey(j));
                    textBuffer.append(": ");
                    textBuffer.append(n.getProperty(graph.getPropertyKey(j)));
                }
                if (j<countMolProp-1) {
                    textBuffer.append("\n");
                }
            }
        }
        return textBuffer.toString();
    }


    public MTreeTable treeTable() {
        if(treeTable == null) {
            treeTable = new MTreeTable(new MTreeModel(graph));
        }
        return treeTable;
    }

    public boolean isTreeTableAttached() {
        return treeTable != null;
    }

    public void removeTreeTable() {
        treeTable.destroyTreeTable();
        treeTable = null;
    }

    public void updateTreeTable() {
        if (treeTable == null) {
            return;
        }

        treeTable.repaint();
    }

    private void updateSliders() {
        // keeps the sliders in the same relative position when there's a change in the
        // size of the tree
        float rateH = horizontalSliderSize * 1.0f;
        float rateV = verticalSliderSize * 1.0f;
        calculateSliders();
        // This runs on every paint, and the thumbs are only rescaled when the laid-out size has
        // changed.
        if (rateH == horizontalSliderSize * 1.0f && rateV == verticalSliderSize * 1.0f) {
            return; // no change in sizes
        }
        rateH = horizontalSliderSize/rateH;
        rateV = verticalSliderSize/rateV;
        int horizontalMinValue = (int) (rateH * horizontalSlider.getMinValue());
        int horizontalMaxValue = (int) (rateH * horizontalSlider.getMaxValue());
        int verticalMinValue = (int) (rateV * verticalSlider.getMinValue());
        int verticalMaxValue = (int) (rateV * verticalSlider.getMaxValue());
        // Both thumbs go to 0 before setMaximum, so neither lies beyond a smaller new maximum when
        // that maximum is applied.
        horizontalSlider.setMinValue(0);
        verticalSlider.setMinValue(0);
        horizontalSlider.setMaxValue(0);
        verticalSlider.setMaxValue(0);
        horizontalSlider.setMaximum(horizontalSliderSize);
        verticalSlider.setMaximum(verticalSliderSize);
        horizontalSlider.setMinValue(horizontalMinValue);
        verticalSlider.setMinValue(verticalMinValue);
        horizontalSlider.setMaxValue(horizontalMaxValue);
        verticalSlider.setMaxValue(verticalMaxValue);
    }

    private void setSlidersActionListener() {
        horizontalSlider.addChangeListener(this);
        verticalSlider.addChangeListener(this);
    }

    public JDualThumbSlider getHorizontalSlider() {
        return horizontalSlider;
    }

    public JDualThumbSlider getVerticalSlider() {
        return verticalSlider;
    }

    private MGraph getGraph() {
        return graph;
    }

    // estimates how much horizontal space the packing
    // with the given gaps under a given MBaseNode will take up
    private float horizontalSizeUndera(MBaseNode nod) {
        if((nod != null) && (nod.getGraph() == getGraph())) {
            int levelsUnder = nod.getGraph().getDepth() - nod.getDepth();
            if (levelsUnder < 1) { // it is on the lowest level, no space under it
                return 0.0f;
            } else if (levelsUnder == 1) { // only terminal nodes under this node
                int numOfNHC = nod.numberOfNotHiddenChildren(levelsUnder);
                return (numOfNHC == 0) ?
                        0.0f : ((nod.numberOfNotHiddenChildren(levelsUnder) - 1 ) * gapBetweenNodes);
            } else {
                int numOfNHClast = nod.numberOfNotHiddenChildren(levelsUnder);
                int numOfNHCbefore = nod.numberOfNotHiddenChildren(levelsUnder - 1);
                if (numOfNHCbefore < 1) {
                    numOfNHCbefore = 1;
                }
                if (numOfNHClast < 1) {
                    numOfNHClast = 1;
                }
                return ( numOfNHClast  - 1) * gapBetweenNodes +
                        (numOfNHCbefore - 1) * gapBetweenClusters;
            }
        }
        return 0.0f;
    }

    /**
     * Width in graph units from the first to the last visible leaf position under nod; a node
     * without visible children has width 0. Siblings are separated by gapBetweenNodes, plus
     * gapBetweenClusters unless they sit on the bottom level. The follower list is circular, so
     * the loop ends when it comes back to the first visible child. With the defaults, 3 terminal
     * children give 0+4+0+4+0 = 8, and 2 such clusters one level up give 8+8+8 = 24.
     */
    private float horizontalSizeUnder(MBaseNode nod) {
        if (nod == null) {
            return 0;
        }
        MBaseNode firstNotHiddenChld = nod.getFirstNotHiddenChild();
        if (firstNotHiddenChld == null) {
            return 0;
        }
        float gap;
        if (nod.getDepth() + 1 == graph.getDepth()) {
            gap = gapBetweenNodes;
        } else {
            gap = gapBetweenNodes + gapBetweenClusters;
        }
        float size = horizontalSizeUnder(firstNotHiddenChld);
        for (MBaseNode tmp = firstNotHiddenChld.getNotHiddenFollower();
        tmp != firstNotHiddenChld;
        tmp = tmp.getNotHiddenFollower()) {
            size += gap + horizontalSizeUnder(tmp);
        }
        return size;
    }

    private void calculateSliders() {
        // With the defaults, 3 levels give a vertical range of 3*60 + 20 + 20 = 220. With no
        // levels the horizontal range falls back to 100, so a null or empty graph still gets a
        // nonzero range.
        horizontalSliderSize = ( numberOfLevels > 0 ) ?
                (int) horizontalSizeUnder(root) + LEFT_BORDER + RIGHT_BORDER : 100;
        verticalSliderSize = ( numberOfLevels * DEFAULT_LEVEL_HEIGHT) + TOP_BORDER + BOTTOM_BORDER;
    }

    private int sizeSliderHorizontal() {
        return horizontalSliderSize;
    }

    private int sizeSliderVertical() {
        return verticalSliderSize;
    }

    private int initialSizeSliderHorizontal() {
        return sizeSliderHorizontal()/4;
    }

    private int initialSizeSliderVertical() {
        return 0;
    }

    private void calculateZoom() {

        // Zoom is the fraction of the slider range between the two thumbs. For example, a
        // horizontal range of 0..400 with thumbs at 50 and 150 gives xZoom 0.25 and
        // paintingOffsetX -50. The vertical offset is measured down from the maximum, so with
        // maximum 220 and an upper thumb at 160 it is -60.
        yZoom = ((float)(verticalSlider.getMaxValue() - verticalSlider.getMinValue())) /
                (verticalSlider.getMaximum() - verticalSlider.getMinimum());
        paintingOffsetY = -((float)(verticalSlider.getMaximum() - verticalSlider.getMaxValue()));
        xZoom = ((float)(horizontalSlider.getMaxValue() - horizontalSlider.getMinValue())) /
                (horizontalSlider.getMaximum() - horizontalSlider.getMinimum());
        paintingOffsetX = -((float)(horizontalSlider.getMinValue() - horizontalSlider.getMinimum()));
    }

    // depends on the current size of the component
    private void calculateFrameZoom() {
        // Pixels per slider unit, so 800 pixels over a range of 400 give 2.0. getWidth() and
        // getHeight() are 0 before layout, which is why paintComponent recomputes this on every
        // paint.
        xFrameZoom = ((float)getWidth()) / sizeSliderHorizontal();
        yFrameZoom = ((float)getHeight()) / sizeSliderVertical();
    }

    /**
     * Slider moves change only zoom and offsets; the tree layout itself is not recomputed here.
     */
    public void stateChanged(ChangeEvent event) {
        calculateZoom();
        repaint();
        if (levelChooser != null) {
            levelChooser.repaint(); // its triangles stand at the zoomed levels
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;

        // check if we should recalculate the slider sizes
        updateSliders();
        // check if the frame's size changed
        calculateFrameZoom();

        // drawLine sets a new stroke only when the width differs from currentLineWidth. A fresh
        // Graphics must therefore get the cached width here, or it would keep its own stroke while
        // the cache claims otherwise.
        g2.setStroke(new BasicStroke(currentLineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        paintGraph(g2);
    }

    // recursive function to draw a cluster,
    // and reach subclusters
    private float paintCluster(Graphics2D g, MBaseNode clstr) {
        // Lays out and draws the subtree under clstr in one pass, and returns clstr's x in graph
        // units. The field offset is the running cursor. Each visible node without visible
        // children takes the current offset and moves it on by gapBetweenNodes, so siblings are
        // placed left to right in follower order. With the defaults, a cluster of 3 such leaves
        // puts them at 0, 4 and 8, puts the cluster at 4, and leaves offset at 16 after the extra
        // cluster gap.
        MBaseNode firstChild = clstr.getFirstNotHiddenChild();

        if (firstChild == null) {
            float tmpOffset = offset;
            // A node whose children are all hidden is spaced like a collapsed cluster: it takes
            // gapBetweenNodes plus gapBetweenClusters instead of gapBetweenNodes alone.
            offset += (clstr.getLastChild() == null) ?
                    ( gapBetweenNodes ) : ( gapBetweenNodes + gapBetweenClusters );
            return tmpOffset;
        }

        // With levelHeight 60, a parent at depth 2 sits at y 120 and the lines to its children
        // reach 180.
        float yCoordParent = clstr.getDepth()*levelHeight;
        float yCoordChild = yCoordParent + levelHeight;
        float xCoordFirst = paintCluster(g, firstChild);
        float xCoordLast = xCoordFirst;
        float xCoordParent = xCoordFirst;
        int numOfChildren = 1;

        // The first child's ID waits until the second child is placed, because the room for a
        // label is the pixel distance to the neighbouring line. A cluster with a single visible
        // child never shows that child's ID.
        float xPrev = -1.0f; boolean firstDrawn = false;
        // first child has no previous child
        drawLine(g, xCoordLast, yCoordChild, xCoordLast, yCoordParent,
                calculateColor(firstChild));
        if (firstChild.isMarked()) {
            drawMark(g, xCoordLast, (yCoordChild + yCoordParent)/2.0f);
        }
        for(MBaseNode tmp = firstChild.getNotHiddenFollower();tmp != firstChild; tmp = tmp.getNotHiddenFollower()) {
            ++numOfChildren;
            xPrev = xCoordLast;
            xCoordLast = paintCluster(g, tmp);
            drawLine(g, xCoordLast, yCoordChild, xCoordLast, yCoordParent,
                    calculateColor(tmp));
            // IDs are only drawn where the space between neighbouring lines fits them
            if (displayID){
                // xDiff is measured in pixels after zooming, so more labels fit as the user zooms
                // in.
                float xDiff = (float) Math.abs(xCoordToPaintXCoord(xCoordLast) -
                        xCoordToPaintXCoord(xPrev));
                drawString(g, xDiff, "" + tmp.getID(), xCoordLast,
                        (yCoordChild + yCoordParent)/2.0f);
                if (firstDrawn == false) { // draw for first one which was left out before
                    drawString(g, xDiff, "" + firstChild.getID(), xPrev,
                            (yCoordChild + yCoordParent)/2.0f);
                    firstDrawn = true;
                }
            }
            if (tmp.isMarked()) {
                drawMark(g, xCoordLast, (yCoordChild + yCoordParent)/2.0f);
            }
        }

        // children without children of their own get an extra gap behind them
        if(firstChild.getFirstChild() == null) {
            // This gap matches the gapBetweenClusters that horizontalSizeUnder and
            // calculateNodeFromPaintCoordinates add between sibling clusters. Changing one without
            // the others moves the hit areas away from the drawn lines.
            offset += gapBetweenClusters;
        }

        // the parent is placed midway between the first and the last child
        xCoordParent += xCoordLast;
        // truncate to integer
        xCoordParent = (int)(xCoordParent/2.0f);
        // draw the line connecting the subclusters
        // only if clstr is not the root
        if (clstr != root) {
            drawLine(g, xCoordFirst, yCoordParent, xCoordLast, yCoordParent, Color.BLACK);
        }
        return xCoordParent;
    }

    // draws the graph to the given Graphic2D
    private void paintGraph(Graphics2D g) {
        // if root is null, the graph is empty
        // and there's nothing to paint
        if (root != null) {
            offset = 0.0f;
            paintCluster(g, root);
        }
    }


    // converting the graph's coordinate to the coordinate to draw on the frame
    // with a given zoom on the frame, offsets with the given slider values, and
    // offsets to make the visible area start from (LEFT_BORDER, TOP_BORDER)
    private int xCoordToPaintXCoord(float xCoord) {
        // Graph x to pixel x. With xFrameZoom 2, xZoom 0.25 and offset -50, x 60 maps to 8 * (60 -
        // 50 + 2) = 96. A zero zoom yields -1 instead of a division by zero.
        return (xZoom == 0) ? -1 : (int) ((xFrameZoom / xZoom) * (xCoord + paintingOffsetX + LEFT_BORDER));
    }

    private int yCoordToPaintYCoord(float yCoord) {
        return (yZoom == 0) ? -1 : (int) ((yFrameZoom / yZoom) * (yCoord + paintingOffsetY + TOP_BORDER));
    }

    // converting the frame's coordinate back to the graphic's coordinate
    // used for the location of the mouse
    private float xPaintCoordToXCoord(int xPaintCoord) {
        // Inverse of xCoordToPaintXCoord: pixel 96 maps back to 0.125 * 96 + 50 - 2 = 60. Yields
        // NaN when either zoom is 0.
        return ( xZoom == 0 || xFrameZoom == 0) ?
                Float.NaN :
                    (xZoom / xFrameZoom) * xPaintCoord - paintingOffsetX - LEFT_BORDER;
    }

    private float yPaintCoordToYCoord(int yPaintCoord) {
        return ( yZoom == 0 || yFrameZoom == 0) ? Float.NaN :
            (yZoom / yFrameZoom) * yPaintCoord - paintingOffsetY - TOP_BORDER;
    }


    /**
     * Averages the RGB values of the palette colors the node carries. Color number i maps to
     * COLOR[i-1], and only numbers 1 to 5 are checked; red and blue together give (127, 0, 127). A
     * node with color 0 is drawn black, which also gives it the thin stroke.
     */
    private Color calculateColor(MBaseNode nod) {
        if(nod.getColor() == 0) {
            return Color.BLACK;
        } else {
            int nc = 0;
            int red = 0, green = 0, blue = 0;
            for (int i=1; i<=COLOR_NUMBER; ++i) {
                if (nod.hasColor(i)) {
                    ++nc;
                    red += COLOR[i-1].getRed();
                    green += COLOR[i-1].getGreen();
                    blue += COLOR[i-1].getBlue();
                }
            }
            red /= nc; green /= nc; blue /= nc;
            return new Color(red, green, blue);
        }
    }

    // This function draws a line between 2 graph coordinates (x1, y1) and (x2, y2)
    // with the given color
    private void drawLine(Graphics2D g, float x1, float y1, float x2, float y2, Color c) {
        // Colored lines are 1.5 wide and black lines 1.0. Stroke and color are replaced only when
        // they differ from the current ones.
        float rlw = (c.equals(Color.BLACK)) ? 1.0f : 1.5f;
        if (rlw != currentLineWidth) {
            currentLineWidth = rlw;
            g.setStroke(new BasicStroke(currentLineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        }

        if (!g.getColor().equals(c)) {
            g.setColor(c);
        }

        g.drawLine(
                xCoordToPaintXCoord(x1),
                yCoordToPaintYCoord(y1),
                xCoordToPaintXCoord(x2),
                yCoordToPaintYCoord(y2));
    }

    private void drawMark(Graphics g, float xCoord, float yCoord) {
        // A filled square of 2*markSize centred on the point, 8 by 8 pixels by default. It takes
        // the current color, which is the color of the line just drawn for the same node.
        g.fillRect(xCoordToPaintXCoord(xCoord) - markSize,
                yCoordToPaintYCoord(yCoord) - markSize, 2 * markSize, 2 * markSize);
    }

    private void drawString(Graphics g, float xDiff, String s, float x, float y) {
        // The label needs its text width plus the 1 pixel it is shifted right of the line.
        if (xDiff < (g.getFontMetrics().stringWidth(s) + 1)) {
            return; // do nothing if string wouldn't fit in the chosen interval
        }
        g.drawString(s, xCoordToPaintXCoord(x) + 1, yCoordToPaintYCoord(y));
    }

    // returns the y-depth of the center of the chosen level,
    // where the top level has number 1; 0 for levels out of range
    public int levelDepth(int level) {
        if(level < 1 || level > numberOfLevels) {
            return 0;
        }
        // The center of level n is (n - 0.5) * levelHeight, so with levelHeight 60, level 2 lies
        // at graph y 90 before zooming.
        return yCoordToPaintYCoord((0.5f + (level-1))*levelHeight);
    }

    public void markLevelOnly(int level) {
        getGraph().markLevelOnly(level);
        this.probablyMarkedNode();
    }

    public void markLevel(int level) {
        getGraph().markLevel(level);
        this.probablyMarkedNode();
    }

    public void setDisplayID(boolean b) {
        displayID = b;
    }

    public void setDisplayPropertiesInTooltips(boolean b) {
        displayPropertiesInTooltips = b;
    }

    public void setDisplayPropertiesInMViewTable(boolean b) {
        displayPropertiesInMViewTable = b;
        updateMViewPane(); // it should not hurt even if it is not created
    }



    // horizontal distance of the first child's position from the beginning of the cluster
    private float firstChildDistFromClusterBegin(MBaseNode nod) {
        // Midpoint of the first child's own first and last child positions, mirroring how
        // paintCluster places a parent between its outer children. A missing node gives 0, so a
        // terminal node sits at the start of its span.
        if (nod == null) {
            return 0.0f;
        }
        MBaseNode firstChild = nod.getFirstNotHiddenChild();
        return (firstChildDistFromClusterBegin(firstChild) + lastChildDistFromClusterBegin(firstChild)) / 2.0f;
    }

    // horizontal distance of the last child's position from the beginning of the cluster
    private float lastChildDistFromClusterBegin(MBaseNode nod) {
        // Sum of the spans before the last visible child, plus that child's own midpoint.
        if (nod == null) {
            return 0.0f;
        }
        float childrenSizeBefore = 0.0f;
        MBaseNode lastChild = nod.getLastNotHiddenChild();
        for (MBaseNode tmp = nod.getFirstNotHiddenChild(); tmp != lastChild; tmp = tmp.getNotHiddenFollower()) {
            childrenSizeBefore += ( tmp.getFirstChild() == null ) ?
                    horizontalSizeUnder(tmp) + gapBetweenNodes :
                        horizontalSizeUnder(tmp) + gapBetweenNodes + gapBetweenClusters;
        }
        return childrenSizeBefore +
        (firstChildDistFromClusterBegin(lastChild) + lastChildDistFromClusterBegin(lastChild))/2.0f;
    }

    /**
     * Finds the visible node whose line lies under a pixel position, or null. The y band picks the
     * level: level = 1 + y / levelHeight, so graph y 130 with levelHeight 60 gives level 3. The
     * walk then descends that many steps from root, at each step moving across sibling spans until
     * xCoord falls inside one. The spans must match paintCluster's layout: horizontalSizeUnder
     * plus both gaps per sibling, or gapBetweenNodes alone when the lowest band is reached.
     */
    private MBaseNode calculateNodeFromPaintCoordinates(int xPaintCoord, int yPaintCoord) {
        int level = 1 + (int)(yPaintCoordToYCoord(yPaintCoord)/levelHeight);
        float xCoord = xPaintCoordToXCoord(xPaintCoord);
        // xTolerance is the graph-unit width of mouseXSensitivity pixels, so the click tolerance
        // stays the same number of pixels at any zoom.
        float xTolCoord = xPaintCoordToXCoord(xPaintCoord + mouseXSensitivity);
        xTolerance = Math.abs(xTolCoord - xCoord);
        if(xCoord < 0.0f - xTolerance || xCoord > sizeSliderHorizontal() + xTolerance) {
            return null; // click is too far to the sides
        }
        MBaseNode searchNode = root;
        // Starting at -xTolerance shifts every span left by the tolerance, so a click up to
        // xTolerance left of a line still falls into that line's span.
        float offset = 0.0f - xTolerance;
        for (int tmpLevel = level;
        tmpLevel > 0;
        tmpLevel--) {
            MBaseNode child = searchNode.getFirstNotHiddenChild();
            if (child == null) {
                return null; // path leading this way was exhausted
            }
            MBaseNode firstChld = child;
            // on the lowest level only the gap between nodes is applied
            float nextHorizontalSize =
                ((tmpLevel==1) && (level == numberOfLevels)) ?
                    gapBetweenNodes : horizontalSizeUnder(child) + gapBetweenNodes + gapBetweenClusters;

            boolean foundClusterOnThisLevel = false;
            while (!foundClusterOnThisLevel){
                // we are advancing to the next cluster on the actual level
                if (xCoord < ( offset + nextHorizontalSize)) {
                    foundClusterOnThisLevel = true;
                } else {
                    offset += nextHorizontalSize;
                    child = child.getNotHiddenFollower();
                    if (child == firstChld) {
                        // this means we've reached the end of the follower list of this level
                        // of the cluster being searched without finding the node.
                        return null;
                    }
                    nextHorizontalSize =
                        ((tmpLevel==1) && (level == numberOfLevels)) ?
                                gapBetweenNodes : horizontalSizeUnder(child) + gapBetweenNodes + gapBetweenClusters;
                }
            }
            searchNode = child;
        }
        // The node's own x within its span comes from the same midpoint rule paintCluster uses,
        // without the integer truncation. Because offset started at -xTolerance, the two bounds
        // accept clicks within xTolerance on either side of the node's line.
        float gap = ((firstChildDistFromClusterBegin(searchNode) + lastChildDistFromClusterBegin(searchNode))/2.0f) - (xCoord - offset);
        if ((gap < -2.0f * xTolerance ) // the clicked point is farther to the left
                || (gap > 0.0f )) { // the clicked point is to the right
            return null;
        }
        return searchNode;
    }


    // MouseListener interface
    public void mouseClicked(MouseEvent e) {
        // ignore if sent from a graph that is currently not being shown
        if (graph == null) {
            return;
        }

        // if we right-clicked on something
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            // select the menu item
            final MBaseNode clickedNode = calculateNodeFromPaintCoordinates(e.getX(), e.getY());
            // Return if we have not clicked on a node
            if (clickedNode == null) return;

            // Create a pop-up menu
            JPopupMenu popupMenu = new JPopupMenu();

            // the mark/unmark option that is appropriate for the item we clicked on
            if (clickedNode.isMarked()) {
                JMenuItem unmarking = new JMenuItem("Unmark node");
                unmarking.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        clickedNode.unmark();
                        probablyMarkedNode();
                        repaint();
                    }
                });
                popupMenu.add(unmarking);
            } else {
                JMenuItem marking = new JMenuItem("Mark node");
                marking.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        clickedNode.mark();
                        probablyMarkedNode();
                        repaint();
                    }
                });
                popupMenu.add(marking);
            }
            // if it's a multi node, offer to mark all its instances
            if (clickedNode instanceof MultiNode) {
                // Clears every mark in the node's graph first, so only the instances stay marked.
                JMenuItem multiMark = new JMenuItem("Mark instances");
                multiMark.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        clickedNode.getGraph().unmarkAllNodes();
                        for (int i=0; i<((MultiNode)clickedNode).countInstances(); ++i) {
                            ((MultiNode)clickedNode).instance(i).mark();
                        }
                        probablyMarkedNode();
                        repaint();
                    }
                });
                popupMenu.add(multiMark);
            }

            // we always can copy a node to the clipboard as an MRV
            JMenuItem copyToClipboard = new JMenuItem("Copy to clipboard");
            copyToClipboard.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Clipboard clipboard;
                    try {
                        // Getting the system clipboard can throw SecurityException; a local
                        // Clipboard then takes the node's molecule as MRV text, with this panel as
                        // owner.
                        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    } catch (SecurityException sex) {
                        System.err.println("Warning: Cannot access system clipboard -> using local");
                        clipboard = new Clipboard("MyClipboard");
                    }

                    StringSelection ss = new StringSelection(
                            clickedNode.getMoleculeWithProperty().toFormat("mrv"));
                    clipboard.setContents(ss, MTreePanel.this);
                }
            });
            popupMenu.add(copyToClipboard);

            this.getLocationOnScreen();

            // display the pop-up menu
            popupMenu.show(this,e.getX(),e.getY());
            return;
        }
        MBaseNode clickedNode = calculateNodeFromPaintCoordinates(e.getX(), e.getY());
        if (clickedNode == null) { // clicked outside the nodes: clear the marks
            graph.unmarkAllNodes();
            this.probablyMarkedNode();
            repaint();
            return;
        }
        // AWT reports a double click as a click with count 1 followed by one with count 2. The
        // single-click marking therefore runs first, and the double-click branch then clears it
        // unless CTRL is held. Counts of 3 and above only repaint.
        int numOfClicks = e.getClickCount();
        boolean isCtrlDown = e.isControlDown();
        boolean isShiftDown = e.isShiftDown();
        boolean isAltDown = e.isAltDown();
        int levelsUnder = graph.getDepth() - clickedNode.getDepth();
        // on 1 click only the clicked node is marked; with CTRL the earlier marks are kept
        if (numOfClicks == 1) {
            // unmark other objects if CTRL is not down
            if (!isCtrlDown) {
                getGraph().unmarkAllNodes();
            }
            // with SHIFT the lowest level under the clicked node is marked
            if (isShiftDown) {
                clickedNode.markLevelUnder(graph.getDepth() - clickedNode.getDepth());
            } else if (isAltDown) {
                if(clickedNode.hasChildren()) {
                    clickedNode.markLevelUnder(1); // don't mark the clicked cluster
                } else {
                    clickedNode.mark();
                }
            } else {
                clickedNode.mark();
            }
            this.probablyMarkedNode();
            // on double click the clicked node and all nodes under it are marked
        } else if (numOfClicks == 2) {
            if (!isCtrlDown) {
                getGraph().unmarkAllNodes();
            }
            for (int i = 0; i <= levelsUnder; ++i) {
                clickedNode.markLevelUnder(i);
            }
            this.probablyMarkedNode();
        }
        repaint();
    }


    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}

    // MouseInputListener interface
    public void mouseDragged(MouseEvent e) {}
    public void mouseMoved(MouseEvent e) {
        // ignore if sent from a graph that is currently not being shown
        if (graph == null) {
            return;
        }
        MBaseNode lastNode = currentNode;
        currentNode = calculateNodeFromPaintCoordinates(e.getX(), e.getY());
        if (currentNode != null) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // The tooltip, including its 100 by 100 structure image, is rebuilt only when the hovered
        // node changes.
        if(tooltip != null && currentNode != lastNode) {
            if (currentNode == null) {
                tooltip.update(null, null);
            } else {
                Image image = (Image)
                (currentNode.getMoleculeWithProperty().toObject("image:w100,h100,#ffffD7"));
                tooltip.update(image, getNodeText(currentNode, displayPropertiesInTooltips));
            }
        }
    }

    public void setAutoUpdate(boolean newValue) {
        autoUpdate = newValue;
    }

    /**
     * The tree table follows mark changes only when autoUpdate is on; the MView pane is refreshed
     * whenever it exists.
     */
    private void probablyMarkedNode() {
        if (autoUpdate) {
            updateTreeTable();
        }
        updateMViewPane();
    }

    /**
     * Only an attached table is replaced, using a fresh MTreeModel built from the current graph.
     */
    public void updateTreeTableStructure() {
        if(treeTable == null) {
            return;
        }
        removeTreeTable();
        System.gc();
        treeTable = new MTreeTable(new MTreeModel(graph));
    }

    // from the interface ClipboardOwner
    public void lostOwnership(Clipboard cb, Transferable tr) {
        return;
    }
}
