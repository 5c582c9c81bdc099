/*
 * Shows the definitions of selected Markush R-groups as a vertical stack of titled panels inside a
 * vertically scrolling pane, each panel holding a grid of molecule views. A tree selection change
 * clears the stack through resetContent and sorts the selected paths. For each R-group node with a
 * non-empty molecule it then calls addDefinitions, which builds a panel, sizes it from its tallest
 * member and appends it to both mainPanel and rViews. Mouse listeners on mainPanel let the user
 * drag the bottom edge of a panel to change its height, sharing resizedView, previousPoint and
 * currentPoint between press, drag and release.
 */
package beldetia.alchemist.markushview.components.viewers;

import beldetia.alchemist.markushview.PropertyInterface;
import beldetia.alchemist.markushview.components.HitColoringController;
import beldetia.alchemist.markushview.components.MolPaintingPropeties;
import beldetia.alchemist.markushview.components.editors.MoleculeTree;
import beldetia.alchemist.markushview.components.editors.MoleculeTreeDataProvider;
import beldetia.alchemist.markushview.components.editors.MoleculeTreeNode;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class RGroupViewPane extends JScrollPane implements TreeSelectionListener,PropertyInterface
{
    private static final long serialVersionUID = 4908007775231706681L;

    private JPanel mainPanel;
    /**
     * Views in display order; while fragments are shown, entry i matches the i-th child of
     * mainPanel, which addFragmentView relies on when it replaces a slot.
     */
    private List<RGroupFragmentView> rViews = new ArrayList<RGroupFragmentView>();
    /**
     * Painting settings handed to every MoleculeViewComponent built by the instance addComponents;
     * setMolPainterCommon replaces them, and the change applies only to views built afterwards.
     */
    private MolPainterCommon common;

    // Size settings
    private static final Dimension DEFAULT_MINIMUM_SIZE = new Dimension(100, 100);
    private static final Dimension DEFAULT_PREFERRED_SIZE = new Dimension(200, 200);
    /**
     * Per-row panel heights in pixels, chosen in setRViewSize from the tallest member's height in
     * bond lengths.
     */
    private static final int SMALL_PANEL_HEIGHT = 120;
    private static final int MEDIUM_PANEL_HEIGHT = 180;

    static final int LARGE_PANEL_HEIGHT = 240;
    private static final int DEFAULT_DEFINITIONS_COLUMN_NUMBER = 4;
    /**
     * Thresholds in bond lengths: 3.5 or more gets LARGE_PANEL_HEIGHT, 1.5 up to below 3.5 gets
     * MEDIUM_PANEL_HEIGHT, and anything below 1.5 gets SMALL_PANEL_HEIGHT.
     */
    private static final double MEDIUM_MOLECULE_BOND_HEIGHT_SUP = 3.5;
    private static final double SMALL_MOLECULE_BOND_HEIGHT_SUP = 1.5;

    // DragListener
    private Component resizedView;
    private Point previousPoint;
    /**
     * Latest drag position; while it is non-null, paintChildren draws a horizontal guide line at
     * its y, and a release or exit clears it.
     */
    private Point currentPoint;

    /**
     * Background of a freshly created mainPanel, restored when switchLabelWithContent shows a
     * label.
     */
    private Color defaultBackGroundColor;
    
    /**
     * Passed as autoSize by valueChanged; when false, panels get rows times MEDIUM_PANEL_HEIGHT
     * instead of the height picked from molecule size.
     */
    private Boolean autosizeFragments = true;

    protected final HitColoringController hitColoringController;

    /**
     * Height in pixels of the strip at the bottom of each panel that acts as a resize handle.
     */
    private static final int DRAG_MARGIN = 10;

    public RGroupViewPane(HitColoringController hitColoringController)
    {
        super(VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_NEVER);
        if (hitColoringController == null) {
            throw new IllegalArgumentException("HitColoringController can't be null");
        }
        this.hitColoringController = hitColoringController;
        // Builds the first mainPanel in fragment mode with the resize listeners attached, so the
        // pane is ready before any selection.
        resetContent(null);
        getVerticalScrollBar().setUnitIncrement(DEFAULT_SCROLLPANE_WITH_IMAGES_VERTICAL_SCROLLBAR_UNIT_INCREMENT);
        common = MolPaintingPropeties.getInstance();
        setBorder(BorderFactory.createEmptyBorder());
    }

    public List<RGroupFragmentView> getRViews()
    {
        return rViews;
    }

    public JPanel getMainPanel(){
        return mainPanel;
    }

    /**
     * Builds one panel for an R-group, or for the whole structure when rGroupID is NOT_AN_RGROUP,
     * fills it with one view per member, sizes it and puts it at slot moleculeID. For an R-group
     * with 6 members, top is 6 and rows is ceil(6/4) = 2. For NOT_AN_RGROUP or a plain Molecule,
     * both are 1 and rIndex stays -1. When colors and colorIndex are both given, colorIndex must
     * index into colors.
     */
    private ScaffoldData addFragmentView(final int moleculeID, final int rGroupID, final Molecule molecule,final boolean autoSize, final Color[] colors,
            final Integer colorIndex)
    {
        Color color = null;
        if(colors != null && colorIndex!= null){
                color = colors[colorIndex];
        }
        final RGroupFragmentView rView = createRView(moleculeID, rGroupID, molecule, color);
        final boolean isRGroup = molecule instanceof RgMolecule;
        int rIndex = -1;
        if (isRGroup) {
            rIndex = ((RgMolecule) molecule).findRgroupIndex(rGroupID);
        }
        final int top = (rGroupID != NOT_AN_RGROUP && isRGroup ? ((RgMolecule) molecule).getRgroupMemberCount(rIndex) : 1);
        final int rows = (rGroupID != NOT_AN_RGROUP && isRGroup ? (int) Math
                .ceil(((RgMolecule) molecule).getRgroupMemberCount(rIndex) / (double) DEFAULT_DEFINITIONS_COLUMN_NUMBER)
                : 1);
        final JPanel grayBackGroundPanel = createGrayBackgroundPanel(rows);
        rView.getPanel().add(grayBackGroundPanel);
        final ComponentResult result = addComponents(molecule, rView, rIndex, top, grayBackGroundPanel, colors);
        double maxHeight = result.max;

        // height measured in average bond lengths
        maxHeight = maxHeight / 1.54;

        setRViewSize(rGroupID, autoSize, rView, rows, maxHeight);
        // A moleculeID past the last slot appends; an existing slot is replaced at the same index
        // in both mainPanel and rViews so they stay aligned. Appending assumes moleculeID equals
        // the current count, as valueChanged's counter provides after resetContent.
        if (rViews.size() < moleculeID + 1) {
            getMainPanel().add(rView.getPanel());
            rViews.add(rView);
        }
        else {
            getMainPanel().remove(moleculeID);
            getMainPanel().add(rView.getPanel(), moleculeID);
            rViews.set(moleculeID, rView);
        }
        getMainPanel().validate();

        // Hands back the last member molecule built and the panel that holds it.
        return new ScaffoldData(result.molecule, rView.getPanel());
    }

    /**
     * Only R-group panels get a titled border, such as "R2", drawn in the given color or gray. The
     * single-cell GridLayout lets the gray grid added later fill the whole panel.
     */
    private static RGroupFragmentView createRView(final int moleculeID, final int rGroupID,
            final Molecule molecule, final Color color)
    {
        final RGroupFragmentView rView = new RGroupFragmentView();
        final String title = "R" + rGroupID;
        if(rGroupID != NOT_AN_RGROUP){
            rView.getPanel().setBorder(new TitledBorder(new LineBorder(Color.LIGHT_GRAY), title, TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, null, color != null ? color : Color.GRAY));
        }
        rView.getPanel().setOpaque(true);
        rView.getPanel().setBackground(Color.WHITE);
        rView.getPanel().setLayout(new GridLayout(1, 1));
        return rView;
    }

    /**
     * Uses a per-row height from maxHeight for R-groups and LARGE_PANEL_HEIGHT otherwise; for
     * example, 2 rows with a tallest member of 2.0 bond lengths give 2 × 180 = 360. With autoSize
     * off, both heights become rows × 180. Zero preferred width and unbounded maximum width let
     * the vertical BoxLayout stretch the panel across the viewport while capping its height.
     */
    private void setRViewSize(final int rGroupID, final boolean autoSize, final RGroupFragmentView rView, final int rows,
            double maxHeight)
    {
        rView.setPreferredHeight(rows * (rGroupID != NOT_AN_RGROUP ? 
                (maxHeight >= MEDIUM_MOLECULE_BOND_HEIGHT_SUP ? 
                LARGE_PANEL_HEIGHT : (maxHeight >= SMALL_MOLECULE_BOND_HEIGHT_SUP ? 
                        MEDIUM_PANEL_HEIGHT : SMALL_PANEL_HEIGHT)) : 
                            LARGE_PANEL_HEIGHT));

        rView.setDefaultHeight(rows * MEDIUM_PANEL_HEIGHT);

        rView.getPanel().setPreferredSize(
                new Dimension(0, (autoSize ? rView.getPreferredHeight() : rows * MEDIUM_PANEL_HEIGHT)));
        rView.getPanel().setMaximumSize(
                new Dimension(Integer.MAX_VALUE, (autoSize ? rView.getPreferredHeight() : rows
                        * MEDIUM_PANEL_HEIGHT)));
    }

    /**
     * GridLayout ignores the column count when rows is non-zero, so n views fill rows of
     * ceil(n/rows) each; 6 members in 2 rows give 3 per row. The 1-pixel gaps let the gray show as
     * lines between views.
     */
    private static JPanel createGrayBackgroundPanel(final int rows)
    {
        final JPanel grayBackGroundPanel = new JPanel();
        grayBackGroundPanel.setOpaque(true);
        grayBackGroundPanel.setBackground(new Color(230, 230, 230, 255));
        grayBackGroundPanel.setLayout(new GridLayout(rows, DEFAULT_DEFINITIONS_COLUMN_NUMBER, 1, 1));
        return grayBackGroundPanel;
    }

    /**
     * Adds one view per member: the top members of R-group rIndex, the root's graph union of an
     * RgMolecule when rIndex is -1, or a plain molecule as it is. expandSgroups reports whether
     * anything was expanded, and only then are each copy and, after the loop, the input contracted
     * again. Returns the largest calcHeight together with the last copy built.
     */
    private ComponentResult addComponents(final Molecule molecule, final RGroupFragmentView rView, final int rIndex,
            final int top, final JPanel grayBackGroundPanel, final Color[] colors)
    {
        double maxHeight = 0;
        final boolean expanded = molecule.expandSgroups();
        Molecule result = new Molecule();
        for (int i = 0; i < top; i++) {
            Molecule graphMol = new Molecule();
            if (molecule instanceof RgMolecule) {
                graphMol.fuse(rIndex == -1 ? ((RgMolecule) molecule).getRoot().getGraphUnion() : ((RgMolecule) molecule)
                        .getRgroupMemberG(rIndex, i));
            }
            else {
                graphMol.fuse(molecule);
            }
            final Molecule currentMolecule = graphMol.cloneMolecule();
            if (expanded) {
                currentMolecule.contractSgroups();
            }
            final double moleculeHeight = currentMolecule.calcHeight();
            final MoleculeViewComponent comp = createComponent(common, currentMolecule, colors);
            // Overwritten on each pass, so only the last member reaches ScaffoldData.
            result = currentMolecule;
            grayBackGroundPanel.add(comp);
            rView.getFragments().add(comp);
            if (moleculeHeight > maxHeight) {
                maxHeight = moleculeHeight;
            }
        }
        if (expanded) {
            molecule.contractSgroups();
        }
        return new ComponentResult(maxHeight, result);
    }

    /**
     * Same loop for a free collection, used by addEnumerationPreview: each molecule is expanded,
     * fused into a new molecule, copied, contracted if it was expanded, and stripped of the MARKER
     * atom property before display. Returns the tallest calcHeight.
     */
    private static double addComponents(final MolPainterCommon common, final Collection<Molecule> molecules,
            final RGroupFragmentView rView, final JPanel grayBackGroundPanel, final Color[] colors)
    {
        double maxHeight = 0;
        for (Molecule current : molecules) {
            final boolean expanded = current.expandSgroups();
            Molecule prototype = new Molecule();
            prototype.fuse(current);
            Molecule result = prototype.cloneMolecule();
            if (expanded) {
                result.contractSgroups();
            }
            double moleculeHeight = result.calcHeight();
            removeMarkerProperty(result);
            MoleculeViewComponent comp = createComponent(common, result, colors);
            grayBackGroundPanel.add(comp);
            rView.getFragments().add(comp);
            if (moleculeHeight > maxHeight) {
                maxHeight = moleculeHeight;
            }
        }
        return maxHeight;
    }

    private static void removeMarkerProperty(final Molecule current)
    {
        if (current != null) {
            for (MolAtom atom : current.getAtomArray()) {
                atom.removeProperty("MARKER");
            }
        }
    }

    /**
     * Discards the current mainPanel and rViews and installs a fresh panel as the viewport view.
     * With a label, the panel shows only that label in a one-cell grid, without resizing. With
     * null, it becomes an empty white vertical stack with the resize listeners attached, ready for
     * addFragmentView.
     */
    public void resetContent(final JLabel label){
        if(getMainPanel() != null){
            remove(getMainPanel());
            rViews.clear();
            validate();
        }

        mainPanel = new JPanel(){
           
            private static final long serialVersionUID = 2752168460488004032L;

            @Override
            public void paintChildren(final Graphics g) {
                super.paintChildren(g);
                if(currentPoint != null){
                    final Graphics2D g2 = ((Graphics2D) g.create());
                    g2.drawLine(0, currentPoint.y, mainPanel.getWidth(), currentPoint.y);
                    g2.dispose();
                }
            }

        };

        defaultBackGroundColor = mainPanel.getBackground();

        setViewportView(getMainPanel());

        if (label != null) {

            getMainPanel().removeMouseMotionListener(resizeMouseMotionListener);
            getMainPanel().removeMouseListener(resizeMouseListener);
            getMainPanel().setLayout(new GridLayout(1, 1));
            getMainPanel().add(label);
            repaint();
            validate();
        } else {

            getMainPanel().addMouseListener(resizeMouseListener);
            getMainPanel().addMouseMotionListener(resizeMouseMotionListener);
            getMainPanel().setLayout(new BoxLayout(getMainPanel(), BoxLayout.Y_AXIS));
            getMainPanel().setOpaque(true);
            getMainPanel().setBackground(Color.WHITE);
        }
    }

    /**
     * When colors are given, a hit-coloring document is created for the molecule before the
     * molecule is set on the view. The view fits the molecule at 0.8 relative scale on each
     * resize, and translation, zoom and resize on double click are enabled.
     */
    private static MoleculeViewComponent createComponent(final MolPainterCommon molPainterCommon, final Molecule molecule, final Color[] colors)
    {
        final MoleculeViewComponent comp = new MoleculeViewComponent(molPainterCommon);
        if(colors != null){
            HitColoringController.createDocumentFor(molecule, colors).setMainMoleculeGraph(molecule);
        }
      
        comp.setMinimumSize(DEFAULT_MINIMUM_SIZE);
        comp.setPreferredSize(DEFAULT_PREFERRED_SIZE);
        comp.setTranslateEnabled(true);
        comp.setZoomEnabled(true);
        comp.setFitOnResize(true);
        comp.setRelativeScaleFactor(0.8);
        comp.setResizeOnDoubleClick(true);
        comp.setMolecule(molecule);
        return comp;
    }

    public void setMolPainterCommon(final MolPainterCommon common)
    {
        this.common = common;
    }

    /**
     * Places the whole structure at slot molID with no R-group title; the caller gets back the
     * panel and the last molecule drawn.
     */
    public ScaffoldData addScaffold(final int molID,final Molecule rgMolecule,final boolean autosize, final Color[] colors, final Integer colorIndex)
        {
        return addFragmentView(molID, NOT_AN_RGROUP, rgMolecule,autosize,colors,colorIndex);
    }

    public void addDefinitions(final int molID, final int rGroupID,final RgMolecule rgMolecule,final boolean autosize, final Color[] colors,final Integer colorIndex)
    {
        addFragmentView(molID, rGroupID, rgMolecule,autosize,colors,colorIndex);
    }

    /**
     * Builds a standalone untitled panel whose grid has one row, so every molecule in data sits in
     * that row; 5 molecules give 5 columns. The panel is added to neither mainPanel nor rViews and
     * gets no size here, so the caller places and sizes it.
     */
    public static final RGroupFragmentView addEnumerationPreview(final MolPainterCommon common, final int moleculeID,
            final Molecule original, final Color[] colors, final Integer colorIndex, final Collection<Molecule> data)
    {
        Color color = null;
        if (colors != null && colorIndex != null) {
            color = colors[colorIndex];
        }
        final RGroupFragmentView rView = createRView(moleculeID, NOT_AN_RGROUP, original, color);
        final JPanel grayBackGroundPanel = createGrayBackgroundPanel(1);
        rView.getPanel().add(grayBackGroundPanel);
        addComponents(common, data, rView, grayBackGroundPanel, colors);
        return rView;
    }

    /**
     * True when Shift is held or the full platform menu shortcut modifier is present; the resize
     * listeners then ignore that press or drag.
     */
    private static final boolean shiftOrCtrlDown(MouseEvent e)
    {
        if ((e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != Toolkit.getDefaultToolkit()
                .getMenuShortcutKeyMask() && !e.isShiftDown()) {
            return false;
        }
        return true;
    }

    public Component getResizedView()
    {
        return resizedView;
    }

    private void setResizedView(Component resizedView)
    {
        this.resizedView = resizedView;
    }

    public Point getPreviousPoint()
    {
        return previousPoint;
    }

    public void setPreviousPoint(Point previousPoint)
    {
        this.previousPoint = previousPoint;
    }

    private Point getCurrentPoint()
    {
        return currentPoint;
    }

    private void setCurrentPoint(Point currentPoint)
    {
        this.currentPoint = currentPoint;
    }

    private MouseListener resizeMouseListener = new MouseAdapter()
    {
        @Override
        public void mouseReleased(MouseEvent e)
        {
            // Ends any resize: with previousPoint cleared, mouseDragged does nothing, and the
            // repaint removes the guide line.
            setPreviousPoint(null);
            setCurrentPoint(null);
            repaint();
            validate();
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            if(shiftOrCtrlDown(e)){
                return;
            }
            // A child at y=0 with height 240 gets an inner rectangle covering y 0 to 229, so only
            // presses at y 230 to 239 select it for resizing. A child of height 10 or less keeps
            // an empty inner rectangle, so the whole child acts as a handle.
            final Component pointedComponent = e.getComponent().getComponentAt(e.getPoint());
            if (pointedComponent != null) {
                final Rectangle inner = new Rectangle();
                if (pointedComponent.getHeight() > DRAG_MARGIN) {
                    inner.setLocation(pointedComponent.getX(), pointedComponent.getY());
                    inner.setSize(pointedComponent.getWidth(), pointedComponent.getHeight() - DRAG_MARGIN);
                }
                if (pointedComponent.getBounds().contains(e.getPoint()) && !inner.contains(e.getPoint())) {
                    setResizedView(pointedComponent);
                    setPreviousPoint(e.getPoint());
                }
            }
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            if (e.getButton() != MouseEvent.BUTTON1) {
                e.getComponent().setCursor(Cursor.getDefaultCursor());
            }
            // Clears the guide line; resizedView and previousPoint are kept until release.
            setCurrentPoint(null);
        }
    };

    private MouseMotionListener resizeMouseMotionListener = new MouseMotionListener()
    {
        @Override
        public void mouseMoved(MouseEvent e)
        {
            if (e.getButton() == MouseEvent.BUTTON1) {
                return;
            }
            final Component pointedComponent = e.getComponent().getComponentAt(e.getPoint());
            if (pointedComponent != null) {
                final Rectangle inner = new Rectangle();
                if (pointedComponent.getHeight() > DRAG_MARGIN) {
                    inner.setLocation(pointedComponent.getX(), pointedComponent.getY());
                    inner.setSize(pointedComponent.getWidth(), pointedComponent.getHeight() - DRAG_MARGIN);

                }
                // Shows the south-resize cursor over the same bottom strip that mousePressed
                // accepts, so the cursor shows where a drag will resize.
                e.getComponent().setCursor(
                        pointedComponent.getBounds().contains(e.getPoint()) && !inner.contains(e.getPoint()) ? new Cursor(
                                Cursor.S_RESIZE_CURSOR) : Cursor.getDefaultCursor());
                repaint();

            }
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            if(shiftOrCtrlDown(e)){
                return;
            }

            if (getPreviousPoint() != null && getResizedView() != null) {
                setCurrentPoint(e.getPoint());
                // Change since the previous drag event; positive when dragging down.
                final int heightChange = e.getY() - getPreviousPoint().y;
                // Preferred and maximum heights move by the same delta with a floor of 50 pixels;
                // 240 dragged up by 200 becomes 50, not 40.
                getResizedView().setPreferredSize(
                        new Dimension((int) getResizedView().getPreferredSize().getWidth(), (int) getResizedView()
                                .getPreferredSize().getHeight()
                                + heightChange > 50 ? (int) getResizedView().getPreferredSize().getHeight()
                                + heightChange : 50));
                getResizedView().setMaximumSize(
                        new Dimension((int) getResizedView().getMaximumSize().getWidth(), (int) getResizedView()
                                .getMaximumSize().getHeight()
                                + heightChange > 50 ? (int) getResizedView().getMaximumSize().getHeight() + heightChange
                                : 50));
                // Moves the reference point forward so the next event applies only its own
                // increment.
                setPreviousPoint(getCurrentPoint());
                // Repaints the whole panel so that the guide line follows the pointer.
                mainPanel.repaint();
                getResizedView().invalidate();
                getResizedView().repaint();
            }
        }
    };

    /**
     * Switches mainPanel between the fragment stack and a centered text label while keeping
     * rViews. The stack comes back, in rViews order with resizing on, only when labelToScaffold is
     * true and at least one view exists. Otherwise a label with labelText (empty for null) is
     * shown, resizing is switched off and the guide line is cleared.
     */
    public void switchLabelWithContent(boolean labelToScaffold, String labelText)
    {
        mainPanel.removeAll();
        if (labelToScaffold && rViews != null && !rViews.isEmpty()) {
            mainPanel.addMouseListener(resizeMouseListener);
            mainPanel.addMouseMotionListener(resizeMouseMotionListener);
            mainPanel.setLayout(new BoxLayout(getMainPanel(), BoxLayout.Y_AXIS));
            mainPanel.setBackground(Color.WHITE);
            for (RGroupFragmentView view : rViews) {
                mainPanel.add(view.getPanel());
            }
        } else {
            String text = labelText == null ? "" : labelText;
            currentPoint = null;
            mainPanel.removeMouseListener(resizeMouseListener);
            mainPanel.removeMouseMotionListener(resizeMouseMotionListener);
            mainPanel.setLayout(new GridLayout(1, 1));
            mainPanel.add(new JLabel(text, SwingConstants.CENTER));
            mainPanel.setBackground(defaultBackGroundColor);
        }
        mainPanel.validate();
        mainPanel.repaint();
    }

    /**
     * Pairs the tallest member height with the last molecule built, so addComponents can return
     * both.
     */
    private class ComponentResult{
        private Molecule molecule;
        private double max;

        ComponentResult(double maxheight, Molecule molecule){
            this.max = maxheight;
            this.molecule = molecule;
        }
    }

    /**
     * Returned to callers of addScaffold: the last molecule drawn and the titled panel that holds
     * it.
     */
    public class ScaffoldData {

        private Molecule molecule;
        private JComponent component;

        ScaffoldData(Molecule molecule, JComponent component){
            this.molecule = molecule;
            this.component = component;
        }

        public Molecule getMolecule()
        {
            return molecule;
        }

        public JComponent getComponent()
        {
            return component;
        }
    }

    /**
     * Rebuilds the whole stack from the current tree selection. Clearing first means slots start
     * at 0, and fragmentcounter grows only for R-group nodes with a non-empty molecule, so each
     * addDefinitions call appends. Each definition is drawn from the tree's Markush molecule; the
     * node's own molecule is only checked for emptiness. An event from another source, or a null
     * selection, leaves the pane empty.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        resetContent(null);
        if(e.getSource() instanceof MoleculeTree){

            final MoleculeTree tree = (MoleculeTree) e.getSource();
            final TreePath[] paths = tree.getSelectionPaths();

            if(paths == null){
                return;
            }

            // Sorting by the nodes' own order makes the stack order independent of the order in
            // which paths were selected.
            Arrays.sort(paths,new MarkushTreePathComparator());
            final List<MoleculeTreeNode> nodes = new ArrayList<MoleculeTreeNode>();
            int fragmentcounter = 0;
            
            Integer rGroupID;
            for (TreePath currentPath : paths) {
                final MoleculeTreeNode selectedNode = (MoleculeTreeNode) currentPath.getLastPathComponent();
                nodes.add(selectedNode);
                rGroupID = selectedNode.getRGroupId();
                if (rGroupID != NOT_AN_RGROUP && !selectedNode.getMolecule().isEmpty()) {
                    final MoleculeTreeDataProvider dataProvider = tree.getDataProvider();
                    final RgMolecule rgMolecule = dataProvider.getMarkushMolecule();
                    Color[] colors = hitColoringController.getColors();
                    // Picks this R-group's color from the controller's palette by its id, for the
                    // title and the views.
                    Integer colorIndex = hitColoringController.getColorIndex(rGroupID, colors);
                    addDefinitions(fragmentcounter++, rGroupID, rgMolecule,autosizeFragments,colors, colorIndex);
                }
            }
        }
    }

    /**
     * Orders paths by their last node through MoleculeTreeNode.compareTo; every last node must be
     * a MoleculeTreeNode or the cast fails.
     */
    private class MarkushTreePathComparator implements Comparator<TreePath>{

        @Override
        public int compare(TreePath leftPath, TreePath rightPath)
        {
            MoleculeTreeNode left = (MoleculeTreeNode) leftPath.getLastPathComponent();
            MoleculeTreeNode right = (MoleculeTreeNode) rightPath.getLastPathComponent();
            return left.compareTo(right);
        }
        
    }

    public Boolean isAutosizeFragments() {
        return autosizeFragments;
    }

    /**
     * Affects only fragments built later; existing panels keep their size until the next selection
     * rebuilds them.
     */
    public void setAutosizeFragments(Boolean autosizeFragments) {
        this.autosizeFragments = autosizeFragments;
    }
}
