package beldetia.marvin.swing.moleculeview;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;

/**
 * Shows one molecule, painted by MolPrinter at the scale that fits the component times the
 * relative scale factor. Where enabled, the mouse wheel zooms and a drag moves the picture.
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

    public MoleculeViewComponent() {
        setOpaque(true);
        MouseAdapter mouse = new MouseAdapter() {
            private Point last;

            @Override
            public void mousePressed(MouseEvent e) {
                last = e.getPoint();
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
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
        repaint();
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
        Rectangle r = new Rectangle(dx, dy, getWidth(), getHeight());
        MolPrinter p = new MolPrinter(molecule);
        p.setBackgroundColor(getBackground());
        p.setScale(p.maxScale(r) * relativeScaleFactor * zoom);
        p.paint(g, r);
    }
}
