package beldetia.marvin.swing.moleculeview;

import beldetia.marvin.MolPrinter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Shows one molecule, painted by MolPrinter at the scale that fits the component times the
 * relative scale factor. Where enabled, the mouse wheel zooms and a drag moves the picture; a
 * double click or a resize can bring the fitting view back.
 */
public class MoleculeViewComponent extends JComponent {
    private static final long serialVersionUID = 1L;

    private Molecule molecule;
    private double relativeScaleFactor = 1.0;
    private double zoom = 1.0;
    private boolean zoomEnabled = false;
    private boolean translateEnabled = false;
    private int dx = 0;
    private int dy = 0;
    private boolean fitOnResize = false;
    private boolean resizeOnDoubleClick = false;
    /** The point (molecule coordinates) shown at the centre by zoomToRGroups, or null. */
    private double[] zoomCenter;
    private final MolPrinter printer;

    public MoleculeViewComponent() {
        this(new MolPainterCommon());
    }

    /** A view painting with the given display settings (shared, so their changes show). */
    public MoleculeViewComponent(MolPainterCommon common) {
        printer = new MolPrinter(common);
        setOpaque(true);
        MouseAdapter mouse = new MouseAdapter() {
            private Point last;

            @Override
            public void mousePressed(MouseEvent e) {
                last = e.getPoint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (resizeOnDoubleClick && e.getClickCount() == 2) {
                    fit();
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (translateEnabled && last != null) {
                    dx += e.getX() - last.x;
                    dy += e.getY() - last.y;
                    last = e.getPoint();
                    repaint();
                }
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (zoomEnabled) {
                    zoom *= Math.pow(1.1, -e.getWheelRotation());
                    repaint();
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (fitOnResize) {
                    fit();
                }
            }
        });
    }

    /** Shows the molecule fitting the view (the zoom and the moves are dropped). */
    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
        fit();
    }

    /** Drops the zoom and the moves, so that the whole molecule fits the view again. */
    private void fit() {
        zoom = 1.0;
        dx = 0;
        dy = 0;
        zoomCenter = null;
        repaint();
    }

    /** Whether a resize brings the fitting view back. */
    public void setFitOnResize(boolean b) {
        fitOnResize = b;
    }

    /** Whether a double click brings the fitting view back. */
    public void setResizeOnDoubleClick(boolean b) {
        resizeOnDoubleClick = b;
    }

    /** Sets the display options (see MolPainterCommon) of the painting. */
    public void setDisplayOptions(int dispopts, int dispoptsExt) {
        printer.setDispopts(dispopts);
        printer.setDispoptsExt(dispoptsExt);
        repaint();
    }

    /**
     * Zooms to the definitions (members) of the R-groups of the ids in the R-group molecule shown:
     * their atoms fill the view. Nothing changes if the molecule has none of them.
     */
    public void zoomToRGroups(Set<Integer> rgroupIds) {
        if (!(molecule instanceof RgMolecule)) {
            return;
        }
        RgMolecule rg = (RgMolecule) molecule;
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            for (int j = 0; rgroupIds.contains(rg.getRgroupId(i)) && j < rg.getRgroupMemberCount(i); j++) {
                extend(box, rg.getRgroupMember(i, j).getAtomArray());
            }
        }
        double[] all = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        extend(all, rg.getGraphUnion().getAtomArray());
        if (box[0] > box[2]) {
            return;
        }
        // the definitions' box with a margin of a bond length, against the whole molecule's
        double w = box[2] - box[0] + 3, h = box[3] - box[1] + 3;
        zoom = Math.max(1.0, Math.min((all[2] - all[0] + 3) / w, (all[3] - all[1] + 3) / h));
        dx = 0;
        dy = 0;
        zoomCenter = new double[] {(box[0] + box[2]) / 2 - (all[0] + all[2]) / 2, (box[1] + box[3]) / 2 - (all[1] + all[3]) / 2};
        repaint();
    }

    private static void extend(double[] box, MolAtom[] atoms) {
        for (MolAtom a : atoms) {
            box[0] = Math.min(box[0], a.getX());
            box[1] = Math.min(box[1], a.getY());
            box[2] = Math.max(box[2], a.getX());
            box[3] = Math.max(box[3], a.getY());
        }
    }

    public Molecule getMolecule() {
        return molecule;
    }

    /** The factor of the fitting scale the molecule is painted at (e.g. 0.95 leaves a margin). */
    public void setRelativeScaleFactor(double f) {
        relativeScaleFactor = f;
        repaint();
    }

    public void setZoomEnabled(boolean b) {
        zoomEnabled = b;
    }

    public void setTranslateEnabled(boolean b) {
        translateEnabled = b;
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (molecule == null || molecule.isEmpty() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        MolPrinter p = printer;
        p.setMol(molecule);
        p.setBackgroundColor(getBackground());
        double scale = p.maxScale(getSize()) * relativeScaleFactor * zoom;
        p.setScale(scale);
        int cx = zoomCenter == null ? 0 : (int) Math.round(-zoomCenter[0] * scale);
        int cy = zoomCenter == null ? 0 : (int) Math.round(zoomCenter[1] * scale);
        // a rectangle three times the size around the moved centre, so that the moved picture is not cut
        p.paint(g, new Rectangle(dx + cx - getWidth(), dy + cy - getHeight(), 3 * getWidth(), 3 * getHeight()));
    }
}
