package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.MolEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * The drawing panel of the sketcher: paints the editor's document and hands the mouse to the
 * editor's current tool.
 */
public class SketchPanel extends JComponent {

    private static final long serialVersionUID = 1L;

    private final MolEditor editor;
    /** Fit the view to the document at the next paint (after a structure was loaded). */
    private boolean fitPending = true;

    public SketchPanel(MolEditor editor) {
        this.editor = editor;
        setOpaque(true);
        setBackground(Color.white);
        setPreferredSize(new Dimension(500, 400));
        setFocusable(true);
    }

    public MolEditor getEditor() {
        return editor;
    }

    /** Fits the view to the structure at the next paint. */
    public void fitToDocument() {
        fitPending = true;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Dimension size = getSize();
        if (fitPending && size.width > 0 && size.height > 0) {
            editor.fitTo(size);
            fitPending = false;
        }
        editor.paint(g2, size);
        g2.dispose();
    }
}
